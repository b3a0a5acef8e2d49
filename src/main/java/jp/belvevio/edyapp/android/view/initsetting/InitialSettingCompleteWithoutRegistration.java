/*
 * Shows the last screen of initial setup when there is no registration, and sends the user either
 * to point selection or to the top page. onCreate builds a CompleteModel from the launching
 * intent, or restores it from saved state. Every later step reads the model's transitionParameter
 * for messages, card type and card id. The two button listeners hold the activity weakly and share
 * one static click timestamp to debounce clicks. The back key and the return button both end in
 * proceedToTop, which goes straight to the top page unless a precharge message is set, in which
 * case a dialog asks first.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import jp.belvevio.edyapp.android.common.util.StringUtil;
import util.ViewUtil;
import app.charge.ViewHelpers;

import dialog.DialogUtil;

import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;

import app.analytics.params.Analytics;
import analytics.AnalyticsData;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import lifecycle.CreateAspect;

import backpress.BackPressAspect;

import base.BaseActivity;

import aspect.ClickAspect;

import click.ClickTimer;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;

import params.DialogParams;
import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.PointSelect;
import jp.belvevio.edyapp.android.view.top.TopPage;

import model.CompleteModel;

import point.model.PointListHolder;

import settings.AppSettings;

import toppage.TopPageParams;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

public class InitialSettingCompleteWithoutRegistration extends BaseActivity
{
    /**
     * Built once by the static block at the end of the class and passed to the create and
     * back-press hooks as the description of the intercepted method.
     */
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public static final Invocation.InvocationTarget onBackPressedJoinPoint;
    /**
     * Set in onCreate before any listener can run. It is written to the saved-state bundle under
     * SAVED_KEY_MODEL and read back from it, so it survives activity recreation.
     */
    public CompleteModel model;

    @Override
    public final void onCreate(Bundle bundle) {
        // The create hook receives this activity and the incoming bundle before the base class
        // runs its own onCreate.
        CreateAspect.beforeCreate(SignatureFactory.createPointWithArg(onCreateJoinPoint, this, this, bundle));
        super.onCreate(bundle);

        Analytics.trackState(null, "[Android_app]initialset:comp:nologin", null);
        setContentView(R.layout.initial_setting_complete_without_registration);

        // A null bundle means a fresh start, so the parameters come from the intent extra
        // TRANSITION_PARAMETER. After recreation the model saved by onSaveInstanceState is used
        // instead, and the intent is not read again.
        if (bundle == null) {
            model = new CompleteModel();
            model.transitionParameter = (CompleteModel.TransitionParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        }
        else {
            model = (CompleteModel) bundle.getSerializable("SAVED_KEY_MODEL");
        }

        // transitionParameter must be non-null here on both paths. With an empty completeMessage,
        // the message view keeps the state the layout gives it.
        if (!StringUtil.isEmpty(model.transitionParameter.completeMessage)) {
            TextView messageView = (TextView) findViewById(R.id.complete);
            // The message is parsed as HTML before display, and the view is only made visible when
            // a message exists.
            messageView.setText(Html.fromHtml(model.transitionParameter.completeMessage));
            messageView.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this));
            messageView.setVisibility(View.VISIBLE);
        }

        ((Button) findViewById(R.id.button_point)).setOnClickListener(new SetRSPListener(this));
        ((TextView) findViewById(R.id.button_return_to_top)).setOnClickListener(new ReturnToTopListener(this));
    }

    /**
     * Stores the whole model so that the else branch in onCreate can restore it. Without this, a
     * recreated activity would fail on model.transitionParameter.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * super is not called, so pressing back never just closes the screen. It goes through
     * proceedToTop, which may show the precharge dialog instead of leaving.
     */
    @Override
    public final void onBackPressed() {
        Invocation point = SignatureFactory.createPoint(onBackPressedJoinPoint, this, this);
        BackPressAspect.getInstance();
        BackPressAspect.beforeBackPressed(point);
        proceedToTop();
    }

    /**
     * Handles the point setting button. It is a static class holding only a weak reference, so a
     * pending click does not keep a destroyed activity reachable.
     */
    public static final class SetRSPListener implements View.OnClickListener
    {
        public static final Invocation.InvocationTarget onClickJoinPoint;
        public final WeakReference<InitialSettingCompleteWithoutRegistration> registrationRef;

        static {
            SignatureFactory factory = new SignatureFactory(SetRSPListener.class, "InitialSettingCompleteWithoutRegistration.java");
            onClickJoinPoint = factory.createSite(factory.createSignature("1", "onClick", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration$SetRSPListener", "android.view.View", "v", "void"));
        }

        public SetRSPListener(InitialSettingCompleteWithoutRegistration param) {
            registrationRef = new WeakReference<>(param);
        }

        /**
         * Does nothing when the activity has been collected or is finishing. Otherwise it logs the
         * action with the stored user status and the card type. It then opens point selection with
         * the card type as name and the card id as code. This method does not finish the activity
         * itself.
         */
        public static final void handleRspClick(SetRSPListener listener) {
            InitialSettingCompleteWithoutRegistration param = listener.registrationRef.get();

            if (param != null && !param.isFinishing()) {
                AnalyticsData param_des = new AnalyticsData();
                String cardType = param.model.transitionParameter.cardType;

                param_des.setUserStatus((AppSettings.getInstance().read(listener.registrationRef.get()).userStatus));
                param_des.setCardType(cardType);
                Analytics.trackAction("[Android_app]initialset:comp:nologin", null, param_des, "initialset_pointset");

                PointListHolder.PointListInfo pointParam = new PointListHolder.PointListInfo();
                CompleteModel.TransitionParameter transitionParam = param.model.transitionParameter;
                pointParam.name = transitionParam.cardType;
                pointParam.code = transitionParam.cardId;

                PointSelect.launch(param, pointParam);
            }
        }

        /**
         * Every click passes through the click hook first. Both listeners here read and update the
         * same static ClickTimer.lastClickTime, so a press on one button also counts against the
         * other.
         */
        @Override
        public final void onClick(View view) {
            ClickAspect.beforeClick(SignatureFactory.createPointWithArg(onClickJoinPoint, this, this, view));
            try {
                if (ViewUtil.isClickAllowed(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    handleRspClick(this);
                }
                else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // the clock went backwards: let the next click through
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        // Example: with lastClickTime 10000 and the clock now at 9000,
                        // lastClickTime becomes 8500, which is 500 ms before the current time.
                        ClickTimer.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            }
            catch (Throwable e) {
                // A failure inside the try, including one thrown while navigating, is reported and
                // does not propagate out of onClick.
                CrashReporter.getInstance().record(e);
            }
        }
    }

    /**
     * Handles the return-to-top button with the same weak reference, debounce and error handling
     * as SetRSPListener. Only the tracked action and the final step differ.
     */
    public static final class ReturnToTopListener implements View.OnClickListener
    {
        public static final Invocation.InvocationTarget onClickJoinPoint;
        public final WeakReference<InitialSettingCompleteWithoutRegistration> registrationRef;

        static {
            SignatureFactory factory = new SignatureFactory(ReturnToTopListener.class, "InitialSettingCompleteWithoutRegistration.java");
            onClickJoinPoint = factory.createSite(factory.createSignature("1", "onClick", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration$ReturnToTopListener", "android.view.View", "v", "void"));
        }

        public ReturnToTopListener(InitialSettingCompleteWithoutRegistration param) {
            registrationRef = new WeakReference<>(param);
        }

        /**
         * Skips silently when the activity is gone or finishing. Otherwise it logs the skip action
         * and hands over to proceedToTop, so the precharge check applies here exactly as it does
         * for the back key.
         */
        public static final void handleReturnToTopClick(ReturnToTopListener param) {
            InitialSettingCompleteWithoutRegistration innerParam = param.registrationRef.get();
            if (innerParam != null && !innerParam.isFinishing()) {
                AnalyticsData param_des = new AnalyticsData();
                String cardType = innerParam.model.transitionParameter.cardType;
                param_des.setUserStatus(AppSettings.getInstance().read(param.registrationRef.get()).userStatus);
                param_des.setCardType(cardType);
                Analytics.trackAction("[Android_app]initialset:comp:nologin", null, param_des, "initialset_pointset_skip");
                innerParam.proceedToTop();
            }
        }

        @Override
        public final void onClick(View view) {
            ClickAspect.beforeClick(SignatureFactory.createPointWithArg(onClickJoinPoint, this, this, view));
            try {
                if (ViewUtil.isClickAllowed(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    handleReturnToTopClick(this);
                }
                else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // the clock went backwards: let the next click through
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            }
            catch (Throwable e) {
                CrashReporter.getInstance().record(e);
            }
        }
    }

    /**
     * With no precharge message, the top page is launched and this activity is finished at once.
     * Otherwise the precharge state is tracked and a dialog is shown. Its positive button skips to
     * the top page; its negative button only logs and keeps the user here.
     */
    public final void proceedToTop() {
        CompleteModel.TransitionParameter transitionParam = model.transitionParameter;
        if (StringUtil.isEmpty(transitionParam.prechargeMessage)) {
            TopPage.launch(this, new TopPageParams.TopPageTransition(), false);
            finish();
        }
        else {
            Analytics.trackState(null, "[Android_app]initialset:attention:precharge", null);
            DialogParams param = new DialogParams();
            param.message = transitionParam.prechargeMessage;
            param.positiveLabel = getString(R.string.pay_timing_precharge);
            // The dialog listeners hold no activity reference; each one receives the host activity
            // as its onClick argument.
            param.positiveListener = new PrechargeSkipListener();
            param.negativeLabel = getString(R.string.continue_registration_precharge);
            param.negativeListener = new PrechargeBackListener();
            DialogUtil.show(this, param);
        }
    }

    public static final class PrechargeSkipListener implements DialogClickListener
    {
        @Override
        public final void onClick(FragmentActivity param, DialogInterface param1, int param2) {
            Analytics.trackEvent("[Android_app]initialset:attention:precharge", "initialset_precharge_skip");
            // The host activity is cast to this class, so this listener only works for dialogs
            // shown from this activity, as proceedToTop does.
            InitialSettingCompleteWithoutRegistration allowInputVal = (InitialSettingCompleteWithoutRegistration) param;
            TopPage.launch(allowInputVal, new TopPageParams.TopPageTransition(), false);
            allowInputVal.finish();
        }
    }

    public static final class PrechargeBackListener implements DialogClickListener
    {
        @Override
        public final void onClick(FragmentActivity param, DialogInterface param1, int param2) {
            // Only records the event. No navigation happens, so the user stays on this screen.
            Analytics.trackEvent("[Android_app]initialset:attention:precharge", "initialset_precharge_back");
        }
    }

    static {
        // Runs once when the class loads, so the targets used by onCreate and onBackPressed are
        // ready before any instance exists.
        SignatureFactory factory = new SignatureFactory(InitialSettingCompleteWithoutRegistration.class, "InitialSettingCompleteWithoutRegistration.java");
        onCreateJoinPoint = factory.createSite(factory.createSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createSite(factory.createSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration", "", "", "void"));
    }
}
