/*
 * Runs a password-confirmation screen: once the member password is accepted, it switches the
 * charge method to credit card and, if auto-charge is enabled in local settings, registers
 * auto-charge before opening the completion screen. The activity holds a ChargeRequest model whose
 * detail supplies the label and name sent with every request, and whose code field carries first
 * the typed password and then the server's auth token. Tapping confirm starts a chain of
 * asynchronous requests (member authentication, charge-method lookup, charge-method update, then
 * optionally auto-charge setup), with each callback's onSuccess starting the next request. Every
 * callback reaches the activity only through a WeakReference and does nothing once it is gone or
 * finishing. Failures in the first three steps clear the password before an error dialog is shown.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;

import app.edy.request.AutoChargeRequester;
import app.edy.request.BankChargeRequester;
import app.edy.request.MemberServiceRequests;

import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogDismissListener;

import app.charge.listeners.ChargeConfigPasswordClickListener;

import app.charge2.BankChargeHelper;
import app.charge2.ChargeErrorDialogs;

import app.autocharge.AutoChargeFlow;
import app.aspect.DoubleTapAspect;
import app.model2.BaseRecord;

import charge.state.ChargeRequest;
import charge.state.ChargeResult;

import payment.model.ChargeSetting;
import payment.model.ResultLevel;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import params.ConfirmDialogParams;
import params.DialogParams;

import base.BaseActivity;

import tracking.ClickTracker;
import lifecycle.ActivityCreateAspect;
import app.crash.ErrorReporter;

import edy.net.request.ApiAsyncTask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.fragment.ServiceRegistrationPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean;

public class ChargeConfigUserInfoPasswordInput extends BaseActivity {
    /**
     * Describes onCreate for ActivityCreateAspect; it is built once in the static block and
     * wrapped into an invocation on every onCreate call.
     */
    public static final Invocation.InvocationTarget onCreateSignature;
    public TextView messageText;
    /**
     * Request state shared by all callbacks. It is written to the saved-state bundle, so both the
     * detail and the current code survive recreation of the activity.
     */
    public ChargeRequest model;
    /**
     * Enabled or disabled by PasswordInputListener, according to the result the password fragment
     * reports.
     */
    public Button confirmButton;

    static {
        final SignatureFactory factory = new SignatureFactory(ChargeConfigUserInfoPasswordInput.class, "ChargeConfigUserInfoPasswordInput.java");
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput", "android.os.Bundle", "savedInstanceState", "void"));
    }

    /**
     * Copies the request detail into a new ChargeResultDetail before starting
     * ChargeConfigComplete. It is reached from SetChargeMethodCallback when auto-charge is off,
     * from AutoChargeSetCallback on success, and from DismissCallback after the auto-charge error
     * dialog closes.
     */
    public static void launchComplete(final ChargeConfigUserInfoPasswordInput activity) {
        final ChargeResult.ChargeResultDetail detail = new ChargeResult.ChargeResultDetail();
        BaseRecord.copyFrom(activity.model.detail, detail);
        // Set after the copy, so any count taken from the request detail is overwritten with zero.
        detail.count = 0;
        ChargeConfigComplete.start(activity, detail);
    }

    /**
     * Empties both the model's code and the visible field, so after a rejected attempt neither
     * still holds the old text.
     */
    public static void clearPasswordField(final ChargeConfigUserInfoPasswordInput activity) {
        final ServiceRegistrationPasswordInputFragment passwordInputFragment = (ServiceRegistrationPasswordInputFragment)activity.getSupportFragmentManager().findFragmentById(2131297478);
        activity.model.code = "";
        try {
            // If the fragment or its field is absent, this dereference throws a
            // NullPointerException, which the catch absorbs; model.code has already been cleared
            // by then.
            passwordInputFragment.passwordField.setText("");
        }
        catch (RuntimeException e) {
            // the input view may not be available; nothing to clear then
        }
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The aspect hook runs before super.onCreate, and so before any view or model exists.
        ActivityCreateAspect.beforeOnCreate(SignatureFactory.createInvocation(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        this.setContentView(2131493245);
        this.confirmButton = (Button)this.findViewById(2131297477);
        this.messageText = (TextView)this.findViewById(2131296607);
        final ServiceRegistrationPasswordInputFragment passwordInputFragment = (ServiceRegistrationPasswordInputFragment)this.getSupportFragmentManager().findFragmentById(2131297478);
        // On a fresh start, the model is built around the detail passed in the intent's
        // TRANSITION_PARAMETER extra. On recreation, the whole model, including any code, comes
        // back from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            this.model = new ChargeRequest();
            final ChargeRequest.ChargeRequestDetail detail = (ChargeRequest.ChargeRequestDetail)this.getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model.detail = detail;
        }
        else {
            this.model = (ChargeRequest)savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
        this.findViewById(2131297479).setOnClickListener(new ChargeConfigPasswordClickListener(this));
        this.confirmButton.setOnClickListener(new OnClickMemberAuthListener(this));
        // The listener keeps no activity reference; the fragment hands it the activity on each
        // callback.
        passwordInputFragment.eventListener = new PasswordInputListener();
        this.messageText.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this, null));
        // Flag 0 selects legacy HTML parsing. ActivityLinkTarget is set as the movement method so
        // that links in the parsed text can respond to taps.
        this.messageText.setText(Html.fromHtml(this.getString(2131756279), 0));
    }
    
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore branch in onCreate; both use the SAVED_KEY_MODEL key.
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }
    
    /**
     * Casts the activity it receives to this class, so it works only when the fragment is hosted
     * by this screen.
     */
    public static final class PasswordInputListener implements ServiceRegistrationPasswordInputFragment.EventListener
    {
        @Override
        public final void onResult(final FragmentActivity fragment, final boolean result) {
            ((ChargeConfigUserInfoPasswordInput)fragment).confirmButton.setEnabled(result);
        }
    }
    
    /**
     * Handles the confirm button. Holding the activity weakly lets a discarded activity be
     * collected while the listener still exists.
     */
    public static final class OnClickMemberAuthListener implements View.OnClickListener
    {
        public static final Invocation.InvocationTarget onClickSignature;
        public final WeakReference<ChargeConfigUserInfoPasswordInput> activityRef;
        
        static {
            final SignatureFactory factory = new SignatureFactory(OnClickMemberAuthListener.class, "ChargeConfigUserInfoPasswordInput.java");
            onClickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput$OnClickMemberAuthListener", "android.view.View", "view", "void"));
        }
        
        public OnClickMemberAuthListener(final ChargeConfigUserInfoPasswordInput activity) {
            this.activityRef = new WeakReference<ChargeConfigUserInfoPasswordInput>(activity);
        }
        
        /**
         * Reads the typed password into model.code and sends member-service authentication with
         * detail.label and detail.name; the response goes to MemberServiceAuthCallback. It returns
         * silently when the activity is gone, is finishing, or has no model.
         */
        public static final void submitPassword(final OnClickMemberAuthListener listener) {
            final ChargeConfigUserInfoPasswordInput passwordInput = listener.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                final ChargeRequest model = passwordInput.model;
                if (model == null) {
                    return;
                }
                final ServiceRegistrationPasswordInputFragment passwordInputFragment = (ServiceRegistrationPasswordInputFragment)passwordInput.getSupportFragmentManager().findFragmentById(2131297478);
                String password = "";
                try {
                    // Falls back to the empty password initialised above when the field cannot be
                    // read.
                    password = passwordInputFragment.passwordField.getText().toString();
                }
                catch (RuntimeException e) {
                    // the input view may not be available; an empty password is sent then
                }
                passwordInput.model.code = password;
                final ChargeRequest.ChargeRequestDetail detail = model.detail;
                MemberServiceRequests.authenticateMemberService(passwordInput.getApplicationContext(), new MemberServiceAuthCallback(passwordInput), detail.label, detail.name, model.code);
            }
        }
        
        @Override
        public final void onClick(final View v) {
            // The tap is reported to ClickTracker before the debounce check, so ignored taps are
            // tracked as well.
            ClickTracker.beforeOnClick(SignatureFactory.createInvocation(onClickSignature, this, this, v));
            // Any Throwable from the debounce check or the submission goes to ErrorReporter and
            // does not propagate out of onClick.
            try {
                // ignore repeated taps in quick succession
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // DoubleTapAspect.lastClickTime is static and is also used by
                    // ChargeConfigurationClickListener, so a tap on one control also holds back
                    // taps on the other.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    submitPassword(this);
                }
                else {
                    final long currentTimeMillis = System.currentTimeMillis();
                    // the clock went backwards: reset the last click time
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // Moves the stored time to 500 ms before now. For example, if now is
                        // 10,000 and the stored value is 20,000, it becomes 9,500, so the stored
                        // time is no longer in the future.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            }
            catch (Throwable t) {
                // Errors are reported rather than shown; the user sees no dialog from this path.
                ErrorReporter.getInstance().report(t);
            }
        }
    }
    
    /**
     * First step of the chain; its response decides whether the charge-method lookup runs.
     */
    public static final class MemberServiceAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<MemberServiceAuthRequestBean, MemberServiceAuthResultBean>
    {
        public final WeakReference<ChargeConfigUserInfoPasswordInput> activityRef;
        
        public MemberServiceAuthCallback(final ChargeConfigUserInfoPasswordInput activity) {
            this.activityRef = new WeakReference<ChargeConfigUserInfoPasswordInput>(activity);
        }
        
        @Override
        public final void onStart(final Context context, final MemberServiceAuthRequestBean memberServiceAuthRequestBean, final ApiAsyncTask apiAsyncTask) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                final ConfirmDialogParams params = new ConfirmDialogParams();
                // The progress dialog opened here is not cancelable. The later callbacks' onStart
                // methods are empty, so this one dialog remains up across the following requests
                // until a later step dismisses it.
                ErrorHandler.setBlockingProgress(params, context);
                params.cancelable = false;
                ProgressDialogFragment.show(passwordInput, params);
            }
        }
        
        @Override
        public final void onFailure(final MemberServiceAuthResultBean responseBean, final Context context, final MemberServiceAuthRequestBean memberServiceAuthRequestBean) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                // Clears the rejected password before handing the response to ErrorHandler for the
                // error dialog.
                clearPasswordField(passwordInput);
                ErrorHandler.showErrorWithDialog(passwordInput, responseBean, null, null);
            }
        }
        
        @Override
        public final void onSuccess(final MemberServiceAuthResultBean memberServiceAuthResultBean, final Context context, final MemberServiceAuthRequestBean memberServiceAuthRequestBean) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                final ChargeRequest model = passwordInput.model;
                if (model != null) {
                    // Replaces the typed password with the returned auth token; this token is the
                    // value later sent to setAutoCharge as model.code.
                    model.code = memberServiceAuthResultBean.getAuthToken();
                    final ChargeRequest.ChargeRequestDetail detail = model.detail;
                    // Asks for the credit-card charge settings of this member, passing null for
                    // the two optional arguments; the answer goes to GetChargeMethodCallback.
                    BankChargeRequester.getChargeMethod(passwordInput.getApplicationContext(), new GetChargeMethodCallback(passwordInput), detail.label, detail.name, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE, null, null);
                }
            }
        }
    }
    
    /**
     * Second step: it inspects the credit-card information and either stops with a dialog or
     * requests the charge-method change.
     */
    public static final class GetChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>
    {
        public final WeakReference<ChargeConfigUserInfoPasswordInput> activityRef;
        
        public GetChargeMethodCallback(final ChargeConfigUserInfoPasswordInput activity) {
            this.activityRef = new WeakReference<ChargeConfigUserInfoPasswordInput>(activity);
        }
        
        /**
         * Left empty because the progress dialog opened during authentication is still showing.
         */
        @Override
        public final void onStart(final Context context, final ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean, final ApiAsyncTask apiAsyncTask) {
        }
        
        @Override
        public final void onFailure(final ChargeGetChargeMethodResultBean responseBean, final Context context, final ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                clearPasswordField(passwordInput);
                ErrorHandler.showErrorWithDialog(passwordInput, responseBean, null, null);
            }
        }
        
        @Override
        public final void onSuccess(final ChargeGetChargeMethodResultBean chargeGetChargeMethodResultBean, final Context context, final ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                final ChargeRequest model = passwordInput.model;
                if (model != null) {
                    final ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditinfo = chargeGetChargeMethodResultBean.getCreditCardChargeInfo();
                    switch (creditinfo.getConditionCode()) {
                        // Both "no member" condition codes end the chain. The progress dialog is
                        // dismissed, the password is cleared and ChargeErrorDialogs shows the
                        // completion error; no further request is sent.
                        case NG_NO_MEMBER:
                        case NG_NO_MEMBER_CREDITCARD: {
                            ProgressDialogFragment.dismissIfShowing(passwordInput);
                            clearPasswordField(passwordInput);
                            ChargeErrorDialogs.showCompletionError(passwordInput);
                            break;
                        }
                        default: {
                            // A credit card whose expiration status is NG also ends the chain,
                            // with a cancelable alert built from string resources for the title,
                            // message and button label. The break leaves the switch before the
                            // update request below.
                            if (creditinfo.getCreditCardExpirationStatus() == ResultLevel.NG) {
                                ProgressDialogFragment.dismissIfShowing(passwordInput);
                                clearPasswordField(passwordInput);
                                final DialogParams dialogParams = new DialogParams();
                                final String summary = passwordInput.getString(2131755559);
                                final String message = passwordInput.getString(2131755312);
                                dialogParams.title = passwordInput.getString(2131755761);
                                dialogParams.cancelable = true;
                                dialogParams.icon = 17301543;
                                dialogParams.message = summary;
                                dialogParams.positiveLabel = message;
                                StandardAlertDialogFragment.showReplacing(passwordInput, dialogParams);
                                break;
                            }
                            final ChargeRequest.ChargeRequestDetail detail = model.detail;
                            // Every other case sets the charge method to credit card, passing
                            // empty strings and null for the remaining arguments; the result goes
                            // to SetChargeMethodCallback.
                            BankChargeRequester.setChargeMethod(passwordInput.getApplicationContext(), new SetChargeMethodCallback(passwordInput), detail.label, detail.name, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE, "", "", null, "");
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Used as the dismiss listener of the auto-charge error dialog. Closing that dialog still
     * leads to the completion screen, because the charge-method update had already succeeded
     * before auto-charge was attempted.
     */
    public static final class DismissCallback implements SerializableDialogDismissListener
    {
        @Override
        public final void onDismiss(final FragmentActivity fragment, final DialogInterface dialog) {
            launchComplete((ChargeConfigUserInfoPasswordInput)fragment);
        }
    }
    
    /**
     * Last, optional step: it registers auto-charge after the charge method has been changed.
     */
    public static final class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<AutoChargeSetRequestBean, AutoChargeSetResultBean>
    {
        public final WeakReference<ChargeConfigUserInfoPasswordInput> activityRef;
        
        public AutoChargeSetCallback(final ChargeConfigUserInfoPasswordInput activity) {
            this.activityRef = new WeakReference<ChargeConfigUserInfoPasswordInput>(activity);
        }
        
        @Override
        public final void onStart(final Context context, final AutoChargeSetRequestBean autoChargeSetRequestBean, final ApiAsyncTask apiAsyncTask) {
        }
        
        @Override
        public final void onFailure(final AutoChargeSetResultBean responseBean, final Context context, final AutoChargeSetRequestBean autoChargeSetRequestBean) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput == null || passwordInput.isFinishing()) {
                return;
            }
            // Runs on every failure before the error is classified, so the local settings stop
            // reporting auto-charge as enabled.
            AutoChargeSettings.setAutoChargeEnabled(context, false);
            // ERROR_DIALOG results get the AutoChargeFlow dialog, whose dismissal goes through
            // DismissCallback to the completion screen. Any other action is handled by the generic
            // ErrorHandler dialog, and the password is kept.
            if (ErrorHandler.resolveErrorAction(responseBean) == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ProgressDialogFragment.dismissIfShowing(passwordInput);
                final DialogParams params = new DialogParams();
                AutoChargeFlow.fillErrorDialog(params, context, new DismissCallback());
                StandardAlertDialogFragment.showDialog(passwordInput, params);
            }
            else {
                ErrorHandler.showErrorWithDialog(this.activityRef.get(), responseBean, null, null);
            }
        }
        
        @Override
        public final void onSuccess(final AutoChargeSetResultBean autoChargeSetResultBean, final Context context, final AutoChargeSetRequestBean autoChargeSetRequestBean) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                // Records credit card as the local charge type, then closes the progress dialog
                // and moves on to completion.
                AutoChargeSettings.setChargeType(context, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE);
                ProgressDialogFragment.dismissIfShowing(passwordInput);
                launchComplete(passwordInput);
            }
        }
    }
    
    /**
     * Third step: after the charge method has been changed, it either registers auto-charge or
     * finishes.
     */
    public static final class SetChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>
    {
        public final WeakReference<ChargeConfigUserInfoPasswordInput> activityRef;
        
        public SetChargeMethodCallback(final ChargeConfigUserInfoPasswordInput activity) {
            this.activityRef = new WeakReference<ChargeConfigUserInfoPasswordInput>(activity);
        }
        
        @Override
        public final void onStart(final Context context, final ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean, final ApiAsyncTask apiAsyncTask) {
        }
        
        @Override
        public final void onFailure(final ChargeSetChargeMethodResultBean responseBean, final Context context, final ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                clearPasswordField(passwordInput);
                ErrorHandler.showErrorWithDialog(passwordInput, responseBean, null, null);
            }
        }
        
        @Override
        public final void onSuccess(final ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean, final Context context, final ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean) {
            final ChargeConfigUserInfoPasswordInput passwordInput = this.activityRef.get();
            if (passwordInput != null && !passwordInput.isFinishing()) {
                final ChargeRequest model = passwordInput.model;
                if (model != null) {
                    final ChargeRequest.ChargeRequestDetail detail = model.detail;
                    // Called before the auto-charge branch, so it takes effect on both paths that
                    // follow.
                    BankChargeHelper.setCommissionFeeNotified(context);
                    // The threshold, amount and daily limit come from local settings, and the auth
                    // token is sent as the code. The progress dialog stays up until
                    // AutoChargeSetCallback responds; otherwise it is dismissed and the completion
                    // screen opens directly.
                    if (AutoChargeSettings.isAutoChargeEnabled(context)) {
                        AutoChargeRequester.setAutoCharge(passwordInput.getApplicationContext(), new AutoChargeSetCallback(passwordInput), detail.label, detail.name, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE, AutoChargeSettings.getAutoChargeThreshold(context), AutoChargeSettings.getAutoChargeAmount(context), AutoChargeSettings.getAutoChargeDailyLimit(context), model.code, "", "", "");
                    }
                    else {
                        ProgressDialogFragment.dismissIfShowing(passwordInput);
                        launchComplete(passwordInput);
                    }
                }
            }
        }
    }
}
