package flow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialogFragment;
import edy.net.request.ApiAsyncTask;
import entry.EntryInfo;
import jp.belvevio.edyapp.android.application.EdyApplication;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MyNumberPointCreateTargetUrlRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyNumberPointCreateTargetUrlResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import support.ErrorDialogs;

/**
 * 申し込み支援フロー of the public point programme: the service names the application page for the chosen
 * e-money, and the screen's navigator opens it. Once it was opened the application counts as handed over
 * (isCompleted), which the menu and the status screens show.
 */
public final class ApplyFlow {

    private static final String PREFS = "mynumber_point";
    private static final String KEY_COMPLETED = "apply_completed";

    private ApplyFlow() {
    }

    /** What the screen running the flow does at each step. */
    public interface Navigator {
        /** Before the service is asked (e.g. a progress dialog). */
        void prepare(Context context, FragmentActivity activity);

        /** Opens the page the service named. */
        void navigateTarget(FragmentActivity activity, MyNumberPointCreateTargetUrlResultBean dao);

        /** Starts the programme's app for a result. */
        void launchForResult(FragmentActivity activity, Intent intent);

        /** The application was already received: the applied screen. */
        void openApplied(FragmentActivity activity);
    }

    /** Whether an application was handed over to the programme from this app. */
    public static boolean isCompleted() {
        return EdyApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_COMPLETED, false);
    }

    static void setCompleted() {
        EdyApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_COMPLETED, true).apply();
    }

    /** Asks the service for the application page of the e-money and lets the navigator open it. */
    public static void start(FragmentActivity activity, Navigator navigator, String number, int type) {
        navigator.prepare(activity, activity);
        request(activity, number, type, "apply", new TargetCallback(navigator, true));
    }

    /** Sends the target-URL request for the card (its IDm from the e-money the app has read). */
    static void request(FragmentActivity activity, String number, int type, String purpose, TargetCallback callback) {
        String idm = "";
        entry.AppEntry appEntry = app.edy.errors.ApplicationShareInfo.getInstance().getEntry(number);
        if (appEntry != null && appEntry.details != null && appEntry.details.issuerId != null) {
            idm = appEntry.details.issuerId;
        } else if (StatementIdm.last != null && number.equals(StatementIdm.last.number)) {
            idm = StatementIdm.last.idm;
        }
        String platform = type == EntryInfo.TYPE_OSAIFU ? "Android" : "AndNFC";
        new ApiAsyncTask<MyNumberPointCreateTargetUrlRequestBean, MyNumberPointCreateTargetUrlResultBean>(activity,
                new MyNumberPointCreateTargetUrlRequestBean(activity, idm, number, platform, purpose),
                new ApiTransformer<MyNumberPointCreateTargetUrlRequestBean, MyNumberPointCreateTargetUrlResultBean>(),
                new MyNumberPointCreateTargetUrlResultBean(), callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The e-money last chosen on a selection screen (its IDm, which the request header needs). */
    public static final class StatementIdm {
        public static EntryInfo last;

        private StatementIdm() {
        }
    }

    static final class TargetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<
            MyNumberPointCreateTargetUrlRequestBean, MyNumberPointCreateTargetUrlResultBean> {
        private final Navigator navigator;
        private final boolean apply;

        TargetCallback(Navigator navigator, boolean apply) {
            this.navigator = navigator;
            this.apply = apply;
        }

        @Override
        public void onStart(Context context, MyNumberPointCreateTargetUrlRequestBean request,
                            ApiAsyncTask<MyNumberPointCreateTargetUrlRequestBean, MyNumberPointCreateTargetUrlResultBean> task) {
        }

        @Override
        public void onSuccess(MyNumberPointCreateTargetUrlResultBean result, Context context,
                               MyNumberPointCreateTargetUrlRequestBean request) {
            FragmentActivity activity = (FragmentActivity) context;
            ProgressDialogFragment.dismissIfShowing(activity);
            if (apply) {
                setCompleted();
            }
            if (navigator != null) {
                navigator.navigateTarget(activity, result);
            } else {
                support.TargetNavigator.navigate(activity, result, null, null);
            }
        }

        @Override
        public void onFailure(MyNumberPointCreateTargetUrlResultBean result, Context context,
                              MyNumberPointCreateTargetUrlRequestBean request) {
            FragmentActivity activity = (FragmentActivity) context;
            ProgressDialogFragment.dismissIfShowing(activity);
            boolean info = result != null && result.getErrorInfo() != null;
            ErrorDialogs.show(activity, info ? result.getErrorInfo().getErrorCode() : "",
                    info ? result.getErrorInfo().getErrorMessage() : null);
        }
    }
}
