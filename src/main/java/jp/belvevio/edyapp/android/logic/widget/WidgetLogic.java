/*
 * Drives a home-screen widget that can show the card balance. handleAction maps an incoming action
 * string to a WidgetAction, rebinds click intents, and then opens the app, restores the idle
 * views, or starts a card read. That read runs through BalanceCallback, whose apply draws the
 * balance digits into a WidgetUpdater's views; every status callback instead leads to
 * WidgetUpdater.refresh, which shows a hyphen and a toast. Both outcomes enqueue a WidgetWorker
 * that, after the configured interval, broadcasts WIDGET_5SEC to the widget class, the action that
 * handleAction maps back to the button view.
 */
package jp.belvevio.edyapp.android.logic.widget;

import app.util.ClientFactory;
import app.util.ListenerCallback;
import app.util.TransactionState;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import felica.model.CardDetails;

import app.charge.ResultState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.view.top.TopPage;

import app.widget.WidgetViews;

import app.felica2.FelicaSession;

import app.analytics.params.Analytics;

import app.util2.ToastHelper;

import widget.WidgetType;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public final class WidgetLogic {

    /**
     * Outcome chosen by handleAction; INIT_WIDGET is never selected there.
     */
    public enum WidgetAction {
        INIT_WIDGET,
        SHOW_APP,
        SHOW_BALANCE,
        SHOW_BALANCE_BUTTON,
        UNKNOWN
    }

    /**
     * Target type held by BalanceCallback, which always casts it back to WidgetUpdater.
     */
    public interface WidgetTarget {
    }

    /**
     * Delayed job enqueued by WidgetUpdater.scheduleWork; it sends the WIDGET_5SEC broadcast that
     * returns the widget to its button view.
     */
    public static class WidgetWorker extends Worker {
        public WidgetWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
        }

        @Override
        public final ListenableWorker.Result doWork() {
            Context context = getApplicationContext();
            Data inputData = getInputData();
            // KEY_WIDGET_TYPE holds the name written by scheduleWork, and the resolved type picks
            // the class that receives the broadcast.
            WidgetType widgetType = WidgetType.getWidgetType(inputData.getString("KEY_WIDGET_TYPE"));
            Intent intent = new Intent(context, widgetType.getDefinedClass());
            intent.setAction("jp.belvevio.edyapp.widget.action.WIDGET_5SEC");
            int flags = EnvironmentUtil.isSdkAtLeast(31) ? 33554432 : 0;
            // The widget's layout id is the request code, so each widget type gets its own
            // PendingIntent; flags are set only from SDK 31 up.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, widgetType.getLayout(), intent, flags);
            try {
                broadcast.send();
            } catch (PendingIntent.CanceledException e) {
                return new ListenableWorker.Result.Failure();
            }
            return new ListenableWorker.Result.Success();
        }
    }

    public static void handleAction(Context context, String action, WidgetType widgetType) {
        // Builds a new RemoteViews for the widget's layout on each call, so each action starts
        // from a fresh view set.
        Context applicationContext = context.getApplicationContext();
        String packageName = applicationContext.getPackageName();
        RemoteViews remoteViews = new RemoteViews(packageName, widgetType.getLayout());
        // ACTION_BTNRELOAD keeps this default SHOW_BALANCE. Null, ACTION_INIT_WIDGET, WIDGET_5SEC
        // and BOOT_COMPLETED give SHOW_BALANCE_BUTTON, ACTION_BTNCLICK gives SHOW_APP, and any
        // other string gives UNKNOWN.
        WidgetAction widgetAction = WidgetAction.SHOW_BALANCE;
        if (action == null || "ACTION_INIT_WIDGET".equals(action)) {
            widgetAction = WidgetAction.SHOW_BALANCE_BUTTON;
        } else if ("jp.belvevio.edyapp.widget.AppWidgetService.ACTION_BTNCLICK".equals(action)) {
            widgetAction = WidgetAction.SHOW_APP;
        } else if (!"jp.belvevio.edyapp.widget.AppWidgetService.ACTION_BTNRELOAD".equals(action)) {
            if ("jp.belvevio.edyapp.widget.action.WIDGET_5SEC".equals(action)) {
                widgetAction = WidgetAction.SHOW_BALANCE_BUTTON;
            } else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                widgetAction = WidgetAction.SHOW_BALANCE_BUTTON;
            } else {
                widgetAction = WidgetAction.UNKNOWN;
            }
        }
        // Click targets are rebound on every call: the logo sends a reload, which starts a balance
        // read, and the background and charge button open the app. For UNKNOWN the method does
        // nothing after these bindings.
        WidgetViews.setClickIntent(remoteViews, "jp.belvevio.edyapp.widget.AppWidgetService.ACTION_BTNRELOAD", R.id.frame_logo, applicationContext, widgetType);
        WidgetViews.setClickIntent(remoteViews, "jp.belvevio.edyapp.widget.AppWidgetService.ACTION_BTNCLICK", R.id.widget_bg_layout, applicationContext, widgetType);
        WidgetViews.setClickIntent(remoteViews, "jp.belvevio.edyapp.widget.AppWidgetService.ACTION_BTNCLICK", R.id.btn_charge, applicationContext, widgetType);
        if (widgetAction == WidgetAction.SHOW_APP) {
            // Opens TopPage as a launcher MAIN intent from the application context, then restores
            // the widget's idle views.
            Intent intent = new Intent(applicationContext, TopPage.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setFlags(270532608);
            applicationContext.startActivity(intent);
            WidgetViews.resetViews(applicationContext, remoteViews, widgetType);
            return;
        }
        if (widgetAction == WidgetAction.SHOW_BALANCE) {
            // Shows the background layout at once, then starts the card read. If the client does
            // not start, onResult(null) falls back to the hyphen display, which still schedules
            // the return to the button view.
            Analytics.sendEvent("[Android_app]widget", "widget");
            WidgetViews.setVisibility(remoteViews, R.id.widget_bg_layout, true);
            WidgetViews.setVisibility(remoteViews, R.id.frame_logo, false);
            WidgetViews.pushUpdate(applicationContext, remoteViews, widgetType);
            WidgetUpdater widgetUpdater = new WidgetUpdater(applicationContext, remoteViews, widgetType);
            BalanceCallback balanceCallback = new BalanceCallback(widgetUpdater);
            boolean start = ClientFactory.createStorage(applicationContext, ClientFactory.StorageMode.INTERNAL, balanceCallback).start();
            if (start) {
                return;
            }
            balanceCallback.onResult(null);
            return;
        }
        if (widgetAction != WidgetAction.SHOW_BALANCE_BUTTON) {
            return;
        }
        WidgetViews.resetViews(applicationContext, remoteViews, widgetType);
    }

    /**
     * Holds the views and widget type for one balance request. The context is held weakly so a
     * pending read does not keep it alive, and refresh and apply do nothing once it is cleared.
     */
    public static final class WidgetUpdater implements WidgetTarget {
        public final WeakReference<Context> contextRef;
        public final WidgetType widgetType;
        public final RemoteViews views;

        public WidgetUpdater(Context context, RemoteViews remoteViews, WidgetType widgetType) {
            this.contextRef = new WeakReference<>(context);
            this.views = remoteViews;
            this.widgetType = widgetType;
        }

        /**
         * Enqueues one WidgetWorker after widget_interval seconds; that string resource must parse
         * as an integer or parseInt throws NumberFormatException. Each call adds a separate
         * request, so repeated reads queue repeated WidgetWorker runs.
         */
        public static void scheduleWork(Context context, WidgetType widgetType) {
            long delaySeconds = Integer.parseInt(context.getString(R.string.widget_interval));
            TimeUnit timeUnit = TimeUnit.SECONDS;
            HashMap hashMap = new HashMap();
            hashMap.put("KEY_WIDGET_TYPE", widgetType.getName());
            Data data = new Data(hashMap);
            Data.toByteArrayInternal(data);
            "setOneTimeWork start ".concat(WidgetWorker.class.getName());
            WorkManager workManager = WorkManager.getInstance(context);
            Class cls = WidgetWorker.class;
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(cls).setInitialDelay(delaySeconds, timeUnit);
            builder.setInputData(data);
            workManager.enqueue(builder.build());
        }

        /**
         * Hyphen display: hides the five digit views and the comma, shows a hyphen image and the
         * charge frame, toasts widget_toast and schedules the WidgetWorker. The first push sends
         * the layout before the hyphen is set, and the second carries it.
         */
        public final void refresh() {
            Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            // The loop hides toggleViewIds[0] to [4], then the index-5 branch runs once and
            // returns.
            int index = 0;
            while (true) {
                RemoteViews remoteViews = this.views;
                if (index >= 5) {
                    remoteViews.setViewVisibility(R.id.view_comma, 8);
                    WidgetViews.setVisibility(remoteViews, R.id.widget_bg_layout, true);
                    WidgetViews.setVisibility(remoteViews, R.id.frame_logo, false);
                    WidgetType widgetType = this.widgetType;
                    WidgetViews.pushUpdate(context, remoteViews, widgetType);
                    WidgetViews.setVisibility(remoteViews, R.id.view_hyphen, true);
                    remoteViews.setImageViewResource(R.id.view_hyphen, widgetType.getHyphenDrawable());
                    WidgetViews.setVisibility(remoteViews, R.id.frame_charge, true);
                    ToastHelper.show(context, context.getString(R.string.widget_toast));
                    WidgetViews.pushUpdate(context, remoteViews, widgetType);
                    scheduleWork(context, widgetType);
                    return;
                }
                remoteViews.setViewVisibility(WidgetViews.toggleViewIds[index], 8);
                index++;
            }
        }
    }

    /**
     * Listener for the card read started in handleAction: execute reads the card, apply draws the
     * balance, and every status callback goes to onResult.
     */
    public static final class BalanceCallback implements ListenerCallback {
        public final WidgetTarget target;

        public BalanceCallback(WidgetUpdater widgetUpdater) {
            this.target = widgetUpdater;
        }

        @Override
        public final void onBegin(TransactionState transactionState) {
            onResult(transactionState);
        }

        @Override
        public final Object execute(FelicaSession felicaSession) throws Exception {
            // The session fills a one-element array, and apply casts the returned object back to
            // this same CardDetails.
            CardDetails[] cardDetailsArr = new CardDetails[1];
            CardDetails cardDetails = new CardDetails();
            cardDetailsArr[0] = cardDetails;
            felicaSession.readInt(cardDetailsArr);
            return cardDetails;
        }

        @Override
        public final void onInit() {
            onResult(null);
        }

        /**
         * Progress updates also reach refresh, so each one redraws the hyphen display and enqueues
         * another WidgetWorker.
         */
        @Override
        public final void onProgress(TransactionState transactionState) {
            onResult(transactionState);
        }

        @Override
        public final void apply(Context context, Object result) {
            CardDetails cardDetails = (CardDetails) result;
            WidgetUpdater widgetUpdater = (WidgetUpdater) this.target;
            Context updaterContext = widgetUpdater.contextRef.get();
            if (updaterContext == null) {
                return;
            }
            // The displayed balance is the recordIndex of the CardDetails read in execute.
            int balance = cardDetails.recordIndex;
            RemoteViews remoteViews = widgetUpdater.views;
            WidgetViews.setVisibility(remoteViews, R.id.widget_bg_layout, true);
            WidgetViews.setVisibility(remoteViews, R.id.frame_logo, false);
            WidgetType widgetType = widgetUpdater.widgetType;
            WidgetViews.pushUpdate(updaterContext, remoteViews, widgetType);
            for (int index = 0; index < 5; index++) {
                remoteViews.setViewVisibility(WidgetViews.toggleViewIds[index], 8);
            }
            remoteViews.setViewVisibility(R.id.view_comma, 8);
            // The comma appears only for four or more digits: 999 has none and 1000 has one.
            if (1000 <= balance) {
                WidgetViews.setVisibility(remoteViews, R.id.view_comma, true);
            }
            // Show the balance digit by digit, starting with the lowest one
            int digit = 0;
            // The do-while draws at least one digit, so a balance of 0 shows a single 0. For 1234
            // it puts 4, 3, 2 and 1 into toggleViewIds[0] to [3] and stops when balance reaches 0.
            do {
                int viewId = WidgetViews.toggleViewIds[digit];
                WidgetViews.setVisibility(remoteViews, viewId, true);
                remoteViews.setImageViewResource(viewId, widgetType.getDigitLayout(balance % 10));
                balance /= 10;
                digit++;
            } while (balance > 0);
            WidgetViews.setVisibility(remoteViews, R.id.frame_charge, true);
            WidgetViews.pushUpdate(updaterContext, remoteViews, widgetType);
            // As in refresh, a successful draw also schedules the delayed return to the button
            // view.
            WidgetUpdater.scheduleWork(updaterContext, widgetType);
        }

        @Override
        public final void onFailed(TransactionState transactionState) {
            onResult(transactionState);
        }

        @Override
        public final void onSuccessState(TransactionState transactionState) {
            onResult(transactionState);
        }

        public final void onResult(TransactionState transactionState) {
            // Both branches end in refresh, so any state, including null from onInit or from a
            // client that did not start, shows the hyphen display rather than a balance.
            if (transactionState != null) {
                ((WidgetUpdater) this.target).refresh();
                return;
            }
            new TransactionState().state = ResultState.ERROR;
            ((WidgetUpdater) this.target).refresh();
        }

        @Override
        public final void onFinished(TransactionState transactionState) {
            onResult(transactionState);
        }
    }
}
