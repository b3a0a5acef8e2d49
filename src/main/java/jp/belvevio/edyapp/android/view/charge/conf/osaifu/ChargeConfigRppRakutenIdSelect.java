/*
 * Runs the screen where a member confirms signing in under the shown username to set up bank
 * charging, then drives a chain of asynchronous server calls from nested callbacks. Each callback
 * holds the activity through a WeakReference and returns early once the activity is gone or
 * finishing. After online auth succeeds, the auth token goes into the shared chargeModel and the
 * FROM extra picks the next call. With "SELECT" the charge method is set, and an auto-charge
 * request or a notice dialog may follow before the completion screen; otherwise the charge method
 * is fetched and the bank account screen opens.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import xb.ChargeTokenHelper;

import params.DialogParams;
import params.ConfirmDialogParams;
import dialog.DialogHelper;
import dialog.ProgressHelper;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogDismissListener;
import app.model2.BaseRecord;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ApiAsyncTask;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.autocharge.AutoChargeFlow;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import app.edy.request.AutoChargeRequester;
import payment.model.ChargeSetting;
import payment.model.BankType;
import app.charge2.BankChargeHelper;
import app.main.core.base.model.charge.config.settings.ChargeModel;
import charge.state.ChargeState;
import charge.state.ChargeResult;
import jp.belvevio.app.core.view.charge.conf.listener.HelpLinkClickListener;
import app.main.core.base.view.charge.config.listener.LoginClickListener;
import app.edy.request.BankChargeRequester;
import app.charge.AutoChargeSettings;
import app.main.core.base.view.charge.config.listener.OtherClickListener;
import jp.belvevio.app.core.view.charge.conf.listener.PrivacyLinkClickListener;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineAuthResultBean;

public class ChargeConfigRppRakutenIdSelect extends AppCompatActivity {

    /**
     * Built in onCreate from the intent extra or restored from saved state; callbacks read its
     * params and OnlineAuthCallback writes authToken into it, which a later auto-charge request
     * passes on.
     */
    public ChargeModel chargeModel;

    /**
     * Task the progress dialog's cancel action cancels; OnlineAuthCallback.onStart sets it on the
     * non-SELECT path and GetChargeMethodCallback.onStart replaces it with the charge-method
     * fetch.
     */
    public ApiAsyncTask<?, ?> pendingRequest;

    /**
     * Static description of the onCreate execution, built once in the static initializer; onCreate
     * combines it with the instance and bundle into a join point for each call.
     */
    public static org.aspectj.lang.JoinPoint.StaticPart onCreateStaticPart;

    // Join point used to track the execution of onCreate
    static {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("ChargeConfigRppRakutenIdSelect.java", ChargeConfigRppRakutenIdSelect.class);
        onCreateStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "", "void"), 81);
    }

    /**
     * Last step of the SELECT path when auto-charge still has to be set; the progress dialog
     * opened at online auth stays up until this callback hides it in either outcome.
     */
    public static class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<ChargeConfigRppRakutenIdSelect> selectRef;

        public AutoChargeSetCallback(ChargeConfigRppRakutenIdSelect select) {
            selectRef = new WeakReference<>(select);
        }

        @Override
        public void onFailure(ApiResponse baseResult, Context context, ApiRequest baseRequest) {
            AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) baseResult;
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            // The activity may have been collected or be closing by the time the response arrives;
            // then nothing is shown.
            if (select == null || select.isFinishing()) {
                return;
            }
            ProgressHelper.hide(select);
            // Clears the auto-charge pending flag before any error dialog, as the first-time
            // branch of SetChargeMethodCallback also does.
            AppUtils.setAutoChargePending(context, false);

            // For ERROR_DIALOG the auto-charge error dialog is shown, and dismissing it still
            // leads to the completion screen because the charge method was already set before this
            // request; any other action is left to the generic error dialog.
            ErrorHandler.ErrorAction errorType = ErrorHandler.resolveErrorAction(autoChargeSetResultBean);
            if (ErrorHandler.ErrorAction.ERROR_DIALOG == errorType) {
                DialogParams alertParams = new DialogParams();
                AutoChargeFlow.fillErrorDialog(alertParams, context, new ChargeRetryDialogListener());
                DialogHelper.show(select, alertParams);
            } else {
                ErrorHandler.showErrorWithDialog(select, autoChargeSetResultBean, null, null);
            }
        }

        @Override
        public void onSuccess(ApiResponse baseResult, Context context, ApiRequest baseRequest) {
            AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) baseResult;
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select != null && !select.isFinishing()) {
                // The local charge type becomes BANK_CHARGE only after the server accepted the
                // auto-charge setting.
                AutoChargeSettings.setChargeType(context, ChargeSetting.BANK_CHARGE);

                ProgressHelper.hide(select);
                ChargeConfigRppRakutenIdSelect.returnToComplete(select);
            }
        }

        @Override
        public void onStart(Context context, ApiRequest baseRequest, ApiAsyncTask pendingRequest) {
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) baseRequest;
        }
    }

    /**
     * Holds no reference to the activity; it takes it from the dialog host at dismissal, so the
     * dialog must be hosted by this activity or the cast throws ClassCastException.
     */
    public static class ChargeRetryDialogListener implements SerializableDialogDismissListener {

        @Override
        public void onDismiss(FragmentActivity dialogHost, DialogInterface dialogInterface) {
            ChargeConfigRppRakutenIdSelect.returnToComplete((ChargeConfigRppRakutenIdSelect) dialogHost);
        }
    }

    /**
     * Used on the non-SELECT path after online auth: fetches the bank charge info and hands off to
     * the bank account screen.
     */
    public static class GetChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<ChargeConfigRppRakutenIdSelect> selectRef;

        public GetChargeMethodCallback(ChargeConfigRppRakutenIdSelect select) {
            selectRef = new WeakReference<>(select);
        }

        @Override
        public void onFailure(ApiResponse baseResult, Context context, ApiRequest baseRequest) {
            ChargeGetChargeMethodResultBean chargeGetChargeMethodResultBean = (ChargeGetChargeMethodResultBean) baseResult;
            ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean = (ChargeGetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }
            ErrorHandler.showErrorWithDialog(select, chargeGetChargeMethodResultBean, null, null);
        }

        @Override
        public void onSuccess(ApiResponse baseResult, Context context, ApiRequest baseRequest) {
            ChargeGetChargeMethodResultBean chargeGetChargeMethodResultBean = (ChargeGetChargeMethodResultBean) baseResult;
            ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean = (ChargeGetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }

            ProgressHelper.hide(select);

            ChargeModel chargeModel = select.chargeModel;
            ChargeModel.ChargeParams chargeParams = chargeModel.params;
            ChargeState.BankChargeState bankCompleteParams = new ChargeState.BankChargeState();
            // Copies the shared params first, then overrides bankChargeInfo with the server's
            // answer and resets confirmed, so the account screen starts unconfirmed.
            BaseRecord.copyFrom(chargeParams, bankCompleteParams);
            bankCompleteParams.bankChargeInfo = chargeGetChargeMethodResultBean.getBankChargeInfo();
            bankCompleteParams.confirmed = false;
            // the bank account screen asks the member's sign-in itself: it takes no auth token (chargeModel.authToken)

            ChargeConfigBankAccountInfo.start(select, bankCompleteParams);
            // Finishing here keeps Back on the account screen from returning to this sign-in
            // choice.
            select.finish();
        }

        @Override
        public void onStart(Context context, ApiRequest baseRequest, ApiAsyncTask pendingRequest) {
            ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean = (ChargeGetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select != null && !select.isFinishing()) {
                // Stored so cancelling the still-open progress dialog cancels this fetch rather
                // than the auth task that already finished.
                select.pendingRequest = pendingRequest;
            }
        }
    }

    /**
     * Callback of the online auth request; its onStart opens the progress dialog that later steps
     * in the chain hide.
     */
    public static class OnlineAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<ChargeConfigRppRakutenIdSelect> selectRef;

        public OnlineAuthCallback(ChargeConfigRppRakutenIdSelect select) {
            selectRef = new WeakReference<>(select);
        }

        @Override
        public void onFailure(ApiResponse baseResult, Context context, ApiRequest baseRequest) {
            EdyOnlineAuthResultBean resultBean = (EdyOnlineAuthResultBean) baseResult;
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }
            ErrorHandler.showErrorWithDialog(select, resultBean, null, null);
        }

        @Override
        public void onSuccess(ApiResponse baseResult, Context context, ApiRequest baseRequest) {
            EdyOnlineAuthResultBean resultBean = (EdyOnlineAuthResultBean) baseResult;
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) baseRequest;
            ChargeSetting chargeType = ChargeSetting.BANK_CHARGE;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            // chargeModel is checked too because the next lines write into it and read its params.
            if (select == null || select.isFinishing() || select.chargeModel == null) {
                return;
            }

            ChargeModel chargeModel = select.chargeModel;
            // Kept in the model so the auto-charge request in SetChargeMethodCallback can send it.
            chargeModel.authToken = resultBean.getAuthToken();
            ChargeModel.ChargeParams chargeParams = chargeModel.params;
            // Persists the account id and key from the params once auth has succeeded.
            ChargeTokenHelper.saveChargeInfo(context, chargeParams.accountId, chargeParams.accountKey, null);

            Intent intent = select.getIntent();
            String stringExtra = intent.getStringExtra("FROM");
            // With launch(activity, params, "SELECT") the charge method is set directly,
            // forwarding the raCookie from the auth request; with any other FROM value it is only
            // fetched and the bank account screen decides next.
            if (StringUtil.isEqual(stringExtra, "SELECT")) {
                BankChargeRequester.setChargeMethod(select.getApplicationContext(), new SetChargeMethodCallback(select), chargeParams.getEdyNo(), chargeParams.getIdm(), chargeType, requestBean.getRaCookie(), "", null, chargeParams.option);
            } else {
                BankChargeRequester.requestChargeMethod(select, new GetChargeMethodCallback(select), chargeParams.getEdyNo(), chargeParams.getIdm(), chargeType, null, null);
            }

        }

        @Override
        public void onStart(Context context, ApiRequest baseRequest, ApiAsyncTask pendingRequest) {
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select != null && !select.isFinishing()) {
                // The same message is used on both paths; only cancelability and the cancel action
                // differ.
                ConfirmDialogParams progressParams = new ConfirmDialogParams();
                progressParams.message = context.getString(R.string.common_progress_dialog_message);
                progressParams.cancelable = true;
                Intent intent = select.getIntent();
                String stringExtra = intent.getStringExtra("FROM");
                if (StringUtil.isEqual(stringExtra, "SELECT")) {
                    // On the SELECT path auth, set-method and possibly auto-charge all run under
                    // this one dialog and no task is stored in pendingRequest, so cancelling is
                    // disabled.
                    progressParams.cancelable = false;
                } else {
                    progressParams.cancelListener = new CancelDialogListener();
                    // Stored so CancelDialogListener can cancel the auth request;
                    // GetChargeMethodCallback.onStart later replaces it.
                    select.pendingRequest = pendingRequest;
                }
                ProgressHelper.show(select, progressParams);
            }
        }
    }

    /**
     * Callback of setting bank charge as the charge method on the SELECT path; on success it
     * decides between completion, an auto-charge request and a first-time notice.
     */
    public static class SetChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<ChargeConfigRppRakutenIdSelect> selectRef;

        public SetChargeMethodCallback(ChargeConfigRppRakutenIdSelect select) {
            selectRef = new WeakReference<>(select);
        }

        @Override
        public void onFailure(ApiResponse baseResult, Context context, ApiRequest baseRequest) {
            ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean = (ChargeSetChargeMethodResultBean) baseResult;
            ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }
            ErrorHandler.showErrorWithDialog(select, chargeSetChargeMethodResultBean, null, null);
        }

        @Override
        public void onSuccess(ApiResponse baseResult, Context context, ApiRequest baseRequest) {
            ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean = (ChargeSetChargeMethodResultBean) baseResult;
            ChargeSetChargeMethodRequestBean requestBean = (ChargeSetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }

            // Recorded only after the server accepted the charge method.
            BankChargeHelper.setCommissionFeeNotified(context);
            ChargeModel chargeModel = select.chargeModel;
            ChargeModel.ChargeParams chargeParams = chargeModel.params;

            boolean needsAutoCharge = AppUtils.needsAutoChargeSetting(context);
            // Worked cases: needsAutoCharge false completes at once whatever the step; true with
            // any step other than RAKUTEN_FIRST_TIME sends the auto-charge request; true with
            // RAKUTEN_FIRST_TIME falls through to the notice dialog below.
            if (!needsAutoCharge || chargeParams.step != BankType.RAKUTEN_FIRST_TIME) {
                if (needsAutoCharge) {
                    // Edy number and IDm come from the header of the request just answered; the
                    // progress dialog stays visible and AutoChargeSetCallback hides it, which is
                    // why this branch returns before hiding.
                    AutoChargeRequester.setAutoCharge(select.getApplicationContext(), new AutoChargeSetCallback(select), requestBean.getHeader().getEdyNo(), requestBean.getHeader().getIdm(), ChargeSetting.BANK_CHARGE, AppUtils.getAutoChargeThreshold(context), AppUtils.getAutoChargeAmount(context), AppUtils.getAutoChargeLimit(context), chargeModel.authToken, "", "", "");
                    return;
                }
                ProgressHelper.hide(select);
                returnToComplete(select);
                return;
            }

            // First-time sign-in with auto-charge wanted: no auto-charge request is sent, the
            // pending flag is cleared, and the notice's dismissal leads to the completion screen.
            ProgressHelper.hide(select);
            AppUtils.setAutoChargePending(context, false);
            DialogParams alertParams = new DialogParams();
            alertParams.message = context.getString(R.string.atcsMsgAcOffBankChargeSettingFirstAuth); alertParams.positiveLabel = context.getString(R.string.ok_button); alertParams.dismissListener = new ChargeRetryDialogListener();
            DialogHelper.show(select, alertParams);
        }

        @Override
        public void onStart(Context context, ApiRequest baseRequest, ApiAsyncTask pendingRequest) {
            ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBean) baseRequest;
        }
    }

    /**
     * Cancel action of the progress dialog; it reads the task from the hosting activity at the
     * time of cancelling, so it cancels whichever request was stored last.
     */
    public static class CancelDialogListener implements SerializableDialogAction {

        @Override
        public void onAction(FragmentActivity dialogHost, DialogInterface dialogInterface) {
            ApiAsyncTask<?, ?> pendingRequest = ((ChargeConfigRppRakutenIdSelect) dialogHost).pendingRequest;
            // A null pendingRequest raises NullPointerException, which this catch swallows
            // together with any other RuntimeException from cancel, so cancelling the dialog never
            // propagates an exception.
            try {
                pendingRequest.cancel();
            } catch (RuntimeException unused) {
            }
        }
    }

    /**
     * Builds a successful result (request code 0) for the completion screen. The auth token is
     * not passed: the completion screen takes the card and the request code only.
     */
    public static void returnToComplete(ChargeConfigRppRakutenIdSelect select) {
        ChargeResult.ChargeResultDetail completeParams = new ChargeResult.ChargeResultDetail();

        // the complete screen reads the card and request code only: no account information (the auth
        // token, accountInfo.chargeInfo) nor success flag
        BaseRecord.copyFrom(select.chargeModel.params, completeParams);
        completeParams.count = 0;

        // Starts the completion screen from this activity without finishing it here.
        ChargeConfigComplete.start(select, completeParams);
    }

    /**
     * The result comes back under params.count (the request code). from decides which request follows a
     * successful online auth.
     */
    public static void launch(Activity activity, ChargeModel.ChargeParams params, String from) {
        // FROM is read back in OnlineAuthCallback to choose the request after auth; params.count
        // doubles as the request code, so a count of 5 returns the result to the caller's
        // onActivityResult under 5.
        Intent intent = new Intent(activity, ChargeConfigRppRakutenIdSelect.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        intent.putExtra("FROM", from);
        activity.startActivityForResult(intent, params.count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracking runs before super.onCreate, so the event is recorded even if setting up the
        // screen fails.
        org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        EventTracker.getInstance().track(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_setting_rpp_id_select);


        ChargeModel.ChargeParams chargeParams;
        // A fresh start reads params from the intent; after recreation the whole model, including
        // any auth token, comes back from the bundle under the key written in onSaveInstanceState.
        if (savedInstanceState == null) {
            chargeModel = new ChargeModel();
            chargeParams = (ChargeModel.ChargeParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            chargeModel.params = chargeParams;
        } else {
            ChargeModel chargeModelFromState = (ChargeModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            chargeModel = chargeModelFromState;
            chargeParams = chargeModelFromState.params;
        }

        // The same username fills the welcome text, the other-account text and the login button
        // label.
        String username = chargeParams.username;

        TextView tvWelcome = (TextView) findViewById(R.id.csrpidsel_tv_welcome);
        tvWelcome.setText(getString(R.string.SsoTxtId_welcome, username));

        TextView tvOther = (TextView) findViewById(R.id.csrpidsel_tv_other);
        tvOther.setText(getString(R.string.SsoTxtId_other, username));

        Button btnLogin = (Button) findViewById(R.id.csrpidsel_btn_login);
        btnLogin.setText(getString(R.string.btn_login_with_username, username));

        TextView linkOther = (TextView) findViewById(R.id.csrpidsel_link_other);
        TextView linkPrivacy = (TextView) findViewById(R.id.csrpidsel_link_privacy);
        TextView linkHelp = (TextView) findViewById(R.id.csrpidsel_link_help);
        TextView clausesPrivacy = (TextView) findViewById(R.id.csrpidsel_tv_privacy);

        /*  プライバシーポリシー文字列を一部リンクで置き換え */
        getApplicationContext();
        // The plain privacy link is hidden and the clause text is shown instead, its HTML resource
        // formatted with the privacy policy URL.
        linkPrivacy.setVisibility(View.GONE);
        clausesPrivacy.setVisibility(View.VISIBLE);
        // LinkMovementMethod makes the anchor inside the Html-parsed clause text respond to taps.
        clausesPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        clausesPrivacy.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getPrivacyPolicyUrl(this))));

        // Each listener receives this activity, so any request it starts reports through callbacks
        // tied to this screen.
        btnLogin.setOnClickListener(new LoginClickListener(this));

        linkOther.setOnClickListener(new OtherClickListener(this));

        linkPrivacy.setOnClickListener(new PrivacyLinkClickListener(this));

        linkHelp.setOnClickListener(new HelpLinkClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same key onCreate reads, or a recreated activity gets a null model and
        // fails on chargeModelFromState.params.
        outState.putSerializable("SAVED_KEY_MODEL", chargeModel);
    }
}
