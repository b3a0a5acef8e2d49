/*
 * Completion screen after a point linkage: it fills the body with the service title, shows
 * optional HTML extra and footer messages, and on first creation may start a one-time automatic
 * gift grant. PointGrantListener drives the grant's UI: START sets model.enabled and shows a
 * blocking progress dialog, FINISH_GRANT dismisses it, and onResult posts a notification, clears
 * enabled and shows any failure message. Back presses, from the system or from BackClickListener,
 * share one path. While enabled is set, back only sets model.notify and shows progress, and
 * onResult later opens the top page; otherwise back opens it at once.
 */
package jp.belvevio.edyapp.android.view.point;

import app.charge.ErrorHandler;
import app.charge.ViewHelpers;
import app.charge.NotificationHelper;
import app.charge.AppPrefs;
import app.charge.AppUtils;

import point.model.PointSettingsHolder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import aspect.ActivityAspect;

import app.dialog.ProgressDialogFragment;

import app.gift.GiftGrant;
import app.gift.CampaignType;

import app.state.SyncStatus;
import app.state.OperationResult;

import app.aspect.DoubleTapAspect;

import app.autocharge3.SdkInitializer;

import analytics.AnalyticsTracker;

import app.crash.ErrorReporter;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import params.ConfirmDialogParams;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class RakutenPointComplete extends BaseActivity {

    /**
     * Opens the completion of a Rakuten point link made from the member select or the link screen:
     * the card (Edy number, IDm) and the title of the programme (the service's name when none).
     */
    public static void start(android.app.Activity activity, model.PointCompleteParams.Builder params) {
        // code and label set here are the two strings onCreate passes to GiftGrant.startGift.
        PointSettingsHolder.PointSettingsInfo info = new PointSettingsHolder.PointSettingsInfo();
        info.code = params.rakutenId;
        info.label = params.memberId;
        info.first = params.title != null ? params.title : activity.getString(R.string.point_linkage_service_name);
        Intent intent = new Intent(activity, RakutenPointComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", info);
        activity.startActivityForResult(intent, info.getRequestCode());
    }

    /**
     * Bundle key for the model; onCreate and onSaveInstanceState must use the same one.
     */
    private static final String SAVE_INSTANCE_RAKUTEN_POINT_COMPLETE = "SAVE_INSTANCE_RAKUTEN_POINT_COMPLETE";
    
    /**
     * Shared with PointGrantListener: enabled marks a grant in progress and notify asks onResult
     * to leave for the top page.
     */
    public PointSettingsHolder model;
    /**
     * True when onCreate got a saved state; onPostCreate uses it to dismiss a leftover progress
     * dialog.
     */
    public boolean restored = false;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_rakuten_util_complete);
        
        Button backToTopBtn = (Button)findViewById(R.id.button_back);
        backToTopBtn.setOnClickListener(new BackClickListener(this));
        // Decides where the model comes from and whether the gift may start, so a recreated
        // activity never starts the grant again.
        restored = (savedInstanceState != null);
        
        if (!restored) {
            Intent intent = getIntent();
            PointSettingsHolder.PointSettingsInfo info = (PointSettingsHolder.PointSettingsInfo) intent.getSerializableExtra("TRANSITION_PARAMETER");
            
            model = new PointSettingsHolder();
            model.detail = info;
            
            String history = info.code;
            String safe = info.label;
            
            AppPrefs appPrefs = AppPrefs.getInstance(this);
            AppPrefs.Manipulator isMatch = AppPrefs.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator();
            // A true value means the user is still due the automatic gift.
            Boolean isAutoRspGiftTarget = (Boolean)isMatch.get(appPrefs);
            
            // The automatic gift is granted only once
            if (isAutoRspGiftTarget.booleanValue()) {
                // Cleared before the grant starts, so it is not attempted again even if the grant
                // fails or the activity is recreated.
                isMatch.set(Boolean.FALSE, appPrefs);
                PointGrantListener giftListener = new PointGrantListener(this);
                GiftGrant.startGift(this, history, safe, CampaignType.RSP, giftListener);
            }
        } else {
            model = (PointSettingsHolder)savedInstanceState.getSerializable(SAVE_INSTANCE_RAKUTEN_POINT_COMPLETE);
            // A listener created before the restart refers to the earlier instance and its model,
            // so it could never clear this model's flag; resetting enabled keeps back from waiting
            // on it.
            model.enabled = false;
        }
        
        TextView bodyMessage = (TextView) findViewById(R.id.body_message);
        TextView etcMessage = (TextView) findViewById(R.id.etc_message);
        TextView footerMessage = (TextView) findViewById(R.id.footer_message);
        // The body resource is a format string whose placeholder receives detail.first, the title
        // or the fallback service name from start.
        String bodyMessageStr = String.format(getString(R.string.point_rakuten_complete_body), model.detail.first);
        
        String etc_message = model.detail.second;
        // The extra message is HTML; when empty the view is hidden, otherwise it keeps its layout
        // visibility.
        if (!AppUtils.isEmpty(etc_message)) {
            etcMessage.setText(Html.fromHtml(etc_message));
        } else {
            etcMessage.setVisibility(View.GONE);
        }
        
        String footer_message = model.detail.third;
        if (!AppUtils.isEmpty(footer_message)) {
            // The footer is made visible explicitly, so it shows even if the layout hides it.
            footerMessage.setVisibility(View.VISIBLE);
            footerMessage.setText(Html.fromHtml(footer_message));
        } else {
            footerMessage.setVisibility(View.GONE);
        }
        
        bodyMessage.setText(bodyMessageStr);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After a restart, a progress dialog left from the earlier instance would stay up because
        // its listener refers to that instance; both onPostCreate overloads do the same.
        if (restored) {
            ProgressDialogFragment.dismissIfShowing(this);
        }
    }
    
    @Override
    public final void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (restored) {
            ProgressDialogFragment.dismissIfShowing(this);
        }
    }
    
    @Override
    public final void onBackPressed() {
        AnalyticsTracker.trackBackPressed(SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this));
        
        // While a gift grant is running, wait for it and go to the top page when it ends
        if (model.enabled) {
            // notify makes PointGrantListener.onResult open the top page and finish once the grant
            // ends; until then the non-cancelable dialog blocks further input.
            model.notify = true;
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(params, this);
            params.message = getString(R.string.goback_progress_message);
            params.cancelable = false;
            ProgressDialogFragment.show(this, params);
        } else {
            // No grant is running, so leave for the top page at once.
            TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
            TopPage.startTopPage(this, transition, false);
            finish();
        }
    }
    
    @Override
    public final void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model carries enabled and notify too; onCreate resets enabled on restore.
        outState.putSerializable(SAVE_INSTANCE_RAKUTEN_POINT_COMPLETE, model);
    }
    
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public static final Invocation.InvocationTarget onBackPressedJoinPoint;
    
    static {
        SignatureFactory factory = new SignatureFactory(RakutenPointComplete.class, "RakutenPointComplete.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.point.RakutenPointComplete", "android.os.Bundle", "savedInstanceState", "void"));

        onBackPressedJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.point.RakutenPointComplete", "", "", "void"));
    }

    /**
     * Keeps the application context separately so notifications can be posted even after the
     * activity is gone, and holds the activity only weakly.
     */
    public static final class PointGrantListener implements GiftGrant.GrantListener {
        /**
         * Set when FINISH_GRANT arrives; onResult uses it to choose between a notification and an
         * on-screen message for a failure.
         */
        public boolean giftGranted = false;
        public final Context appContext;
        public final WeakReference<RakutenPointComplete> activityRef;
        
        public PointGrantListener(RakutenPointComplete activity) {
            appContext = activity.getApplicationContext();
            activityRef = new WeakReference<RakutenPointComplete>(activity);
        }
        
        @Override
        public final void onProgress(GiftGrant.GrantStep step) {
            RakutenPointComplete activity = activityRef.get();
            // Steps arriving for a missing or finishing activity are dropped, since there is no
            // screen to update.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            
            switch (step) {
                case START:
                    // enabled is set here, not when startGift is called, so back waits only once
                    // the grant reports START.
                    activity.model.enabled = true;
                    String message = activity.getString(R.string.progress_double_tap);
                    ConfirmDialogParams params = new ConfirmDialogParams();
                    ErrorHandler.setBlockingProgress(params, activity);
                    params.message = message;
                    params.cancelable = false;
                    ProgressDialogFragment.show(activity, params);
                    break;
                case FINISH_GRANT:
                    giftGranted = true;
                    ProgressDialogFragment.dismissIfShowing(activity);
                    break;
                default:
                    break;
            }
        }
        
        @Override
        public final void onResult(OperationResult operationResult) {
            SyncStatus status = operationResult.status;
            String message = operationResult.message;
            // Notifications below are posted before the activity check, so they appear even if the
            // screen has closed.
            Context context = appContext;
            
            switch (status) {
                case SUCCEEDED:
                    // On success the result code holds the amount shown in the notification.
                    int amount = operationResult.code;
                    NotificationHelper.showAmountNotification(context, amount);
                    break;
                case FAILED:
                    // A failure after the grant finished becomes a card notification; a failure
                    // before it is shown on screen further down instead.
                    if (giftGranted)
                        NotificationHelper.showCardNotification(context, message);
                    break;
                default:
                    break;
            }
            
            RakutenPointComplete activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            
            ProgressDialogFragment.dismissIfShowing(activity);
            // Clearing enabled lets the next back press leave directly.
            activity.model.enabled = false;
            
            switch (status) {
                case SUCCEEDED:
                    break;
                case FAILED:
                    // For example, FAILED with giftGranted false and message "X" makes the message
                    // view visible showing "X"; an empty message leaves the view unchanged.
                    if (!giftGranted && !AppUtils.isEmpty(message)) {
                        TextView view = (TextView)activity.findViewById(R.id.message);
                        view.setText(message);
                        view.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
            }
            
            // Set by onBackPressed while the grant was running; the deferred navigation happens
            // here.
            if (activity.model.notify) {
                TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
                TopPage.startTopPage(activity, transition, false);
                activity.finish();
            }
        }
    }
    
    /**
     * Routes the screen's back button through onBackPressed, so it follows the same wait-for-grant
     * rule.
     */
    public static final class BackClickListener implements View.OnClickListener {
        
        public final WeakReference<RakutenPointComplete> activityRef;
        
        public BackClickListener(RakutenPointComplete rakutenPointComplete) {
            activityRef = new WeakReference<RakutenPointComplete>(rakutenPointComplete);
        }
        
        /**
         * Join point used to record each click before the double-tap check.
         */
        public static final Invocation.InvocationTarget onClickJoinPoint;
        static {
            SignatureFactory factory = new SignatureFactory(BackClickListener.class, "RakutenPointComplete.java");
            onClickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.point.RakutenPointComplete$OnClickAppTopListener", "android.view.View", "v", "void"));
        }
        
        @Override
        public final void onClick(View v) {
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, v));
            try {
                // Double Tap Detector
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    RakutenPointComplete activity = activityRef.get();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                } else {
                    // The clock went back: move the last click time behind the current time
                    long now = System.currentTimeMillis();
                    // For example, stored 20000 and now 19000 leave 18500 stored, so the next
                    // check is measured from a past time.
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable error) {
                // Throwables from the click, including from onBackPressed, are reported instead of
                // crashing the handler.
                ErrorReporter.getInstance().report(error);
            }
        }
        
    }
    
}
