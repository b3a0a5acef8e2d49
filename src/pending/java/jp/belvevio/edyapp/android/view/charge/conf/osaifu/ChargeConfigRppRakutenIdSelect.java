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

import c.b.c.i_2;
import androidx.fragment.app.FragmentActivity;

import app.sso.auth.client.data.store.TokenStore;

import app.main.core.base.common.dialog.AlertParams;
import params.ConfirmDialogParams;
import dialog.DialogHelper;
import dialog.ProgressHelper;
import app.main.core.base.common.ui.listener.DismissListener;
import app.main.core.base.common.ui.listener.DialogListener;
import app.main.core.base.common.navigation.Navigator;
import app.main.core.base.common.network.request.BaseRequest;
import app.main.core.base.common.network.request.BaseResult;
import app.main.core.base.common.network.request.PendingRequest;
import app.charge.AppUtils;
import app.main.core.base.common.util.ResultHandler;
import app.main.core.base.common.util.ResultType;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import app.main.core.base.domain.account.info.AccountInfo;
import app.main.core.base.domain.charge.ChargeType;
import app.main.core.base.domain.charge.ChargeStep;
import app.main.core.base.domain.session.SessionHelper;
import app.main.core.base.model.charge.config.settings.ChargeModel;
import app.main.core.base.model.charge.config.settings.bank.BankCompleteParams;
import app.main.core.base.model.charge.config.settings.complete.CompleteParams;
import app.main.core.base.view.charge.config.listener.HelpClickListener;
import app.main.core.base.view.charge.config.listener.LoginClickListener;
import app.main.core.base.view.charge.config.listener.OtherClickListener;
import app.main.core.base.view.charge.config.listener.PrivacyClickListener;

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

public class ChargeConfigRppRakutenIdSelect extends i_2 {

    public ChargeModel chargeModel;

    public PendingRequest<?, ?> pendingRequest;

    public static n.a.a.a.a_2 onCreateStaticPart;

    // Join point used to track the execution of onCreate
    static {
        n.a.b.a.b factory = new n.a.b.a.b("ChargeConfigRppRakutenIdSelect.java", ChargeConfigRppRakutenIdSelect.class);
        onCreateStaticPart = factory.e("method-execution", factory.d("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "", "void"), 81);
    }

    /**
     * Handles the auto-charge setting request. It holds the activity weakly so a late response
     * does not keep a destroyed screen in memory.
     */
    public static class AutoChargeSetCallback implements PendingRequest.RequestCallback {

        public final WeakReference<ChargeConfigRppRakutenIdSelect> selectRef;

        public AutoChargeSetCallback(ChargeConfigRppRakutenIdSelect select) {
            selectRef = new WeakReference<>(select);
        }

        @Override
        public void onResult(BaseResult baseResult, Context context, BaseRequest baseRequest) {
            AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) baseResult;
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            // A response can arrive after the screen is gone or closing; in that case it is
            // dropped.
            if (select == null || select.isFinishing()) {
                return;
            }
            ProgressHelper.hide(select);
            // The pending flag is cleared on every error result before the dialog is shown or
            // ResultHandler handles it.
            AppUtils.setAutoChargePending(context, false);

            ResultType errorType = ResultHandler.resultType(autoChargeSetResultBean);
            if (ResultType.ERROR_DIALOG == errorType) {
                AlertParams alertParams = new AlertParams();
                // Even after an error, the dialog's positive button leads to the completion
                // screen, not to a repeated request.
                AppUtils.buildAutoChargeErrorDialog(alertParams, context, new ChargeRetryDialogListener());
                DialogHelper.show(select, alertParams);
            } else {
                ResultHandler.handle(select, autoChargeSetResultBean, null, null);
            }
        }

        @Override
        public void onSuccess(BaseResult baseResult, Context context, BaseRequest baseRequest) {
            AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) baseResult;
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select != null && !select.isFinishing()) {
                // The charge type is saved only after the auto-charge request has succeeded.
                AppUtils.saveChargeType(context, ChargeType.BANK_CHARGE);

                ProgressHelper.hide(select);
                // returnToComplete does not finish this activity, unlike the get-method path,
                // which calls finish() itself.
                ChargeConfigRppRakutenIdSelect.returnToComplete(select);
            }
        }

        @Override
        public void onStart(Context context, BaseRequest baseRequest, PendingRequest pendingRequest) {
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) baseRequest;
        }
    }

    public static class ChargeRetryDialogListener implements DialogListener {

        @Override
        public void onPositive(FragmentActivity dialogHost, DialogInterface dialogInterface) {
            // The dialog must be hosted by this activity, or the cast throws ClassCastException.
            ChargeConfigRppRakutenIdSelect.returnToComplete((ChargeConfigRppRakutenIdSelect) dialogHost);
        }
    }

    public static class GetChargeMethodCallback implements PendingRequest.RequestCallback {

        public final WeakReference<ChargeConfigRppRakutenIdSelect> selectRef;

        public GetChargeMethodCallback(ChargeConfigRppRakutenIdSelect select) {
            selectRef = new WeakReference<>(select);
        }

        @Override
        public void onResult(BaseResult baseResult, Context context, BaseRequest baseRequest) {
            ChargeGetChargeMethodResultBean chargeGetChargeMethodResultBean = (ChargeGetChargeMethodResultBean) baseResult;
            ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean = (ChargeGetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }
            ResultHandler.handle(select, chargeGetChargeMethodResultBean, null, null);
        }

        @Override
        public void onSuccess(BaseResult baseResult, Context context, BaseRequest baseRequest) {
            ChargeGetChargeMethodResultBean chargeGetChargeMethodResultBean = (ChargeGetChargeMethodResultBean) baseResult;
            ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean = (ChargeGetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }

            ProgressHelper.hide(select);

            ChargeModel chargeModel = select.chargeModel;
            ChargeModel.ChargeParams chargeParams = chargeModel.params;
            BankCompleteParams bankCompleteParams = new BankCompleteParams();
            Navigator.putParams(chargeParams, bankCompleteParams);
            // Builds the bank-account screen's parameters from the transition parameters, the bank
            // info returned by the server, and the auth token obtained earlier.
            bankCompleteParams.bankInfo = chargeGetChargeMethodResultBean.getBankChargeInfo();
            bankCompleteParams.resultCode = 0;
            bankCompleteParams.authToken = chargeModel.authToken;

            ChargeConfigBankAccountInfo.launch(select, bankCompleteParams);
            // Finished after launching, so Back does not return to this selection screen.
            select.finish();
        }

        @Override
        public void onStart(Context context, BaseRequest baseRequest, PendingRequest pendingRequest) {
            ChargeGetChargeMethodRequestBean chargeGetChargeMethodRequestBean = (ChargeGetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select != null && !select.isFinishing()) {
                select.pendingRequest = pendingRequest;
            }
        }
    }

    public static class OnlineAuthCallback implements PendingRequest.RequestCallback {

        public final WeakReference<ChargeConfigRppRakutenIdSelect> selectRef;

        public OnlineAuthCallback(ChargeConfigRppRakutenIdSelect select) {
            selectRef = new WeakReference<>(select);
        }

        @Override
        public void onResult(BaseResult baseResult, Context context, BaseRequest baseRequest) {
            EdyOnlineAuthResultBean resultBean = (EdyOnlineAuthResultBean) baseResult;
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }
            ResultHandler.handle(select, resultBean, null, null);
        }

        @Override
        public void onSuccess(BaseResult baseResult, Context context, BaseRequest baseRequest) {
            EdyOnlineAuthResultBean resultBean = (EdyOnlineAuthResultBean) baseResult;
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) baseRequest;
            // This flow always configures bank charge, whichever request follows.
            ChargeType chargeType = ChargeType.BANK_CHARGE;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            // This is the only callback that checks chargeModel for null before use; the later
            // callbacks read select.chargeModel directly, so they rely on this step having run
            // first.
            if (select == null || select.isFinishing() || select.chargeModel == null) {
                return;
            }

            ChargeModel chargeModel = select.chargeModel;
            chargeModel.authToken = resultBean.getAuthToken();
            ChargeModel.ChargeParams chargeParams = chargeModel.params;
            // The account is stored before the follow-up request starts, so it is kept even if the
            // set or get call fails.
            TokenStore.saveAccount(context, chargeParams.accountId, chargeParams.accountKey, null);

            Intent intent = select.getIntent();
            // The "FROM" extra picks the next request: "SELECT" registers bank charge as the
            // method, and any other value, including a missing extra, only fetches the current
            // method and its bank info.
            String stringExtra = intent.getStringExtra("FROM");
            if (StringUtil.isEqual(stringExtra, "SELECT")) {
                // Empty strings and 0 fill the arguments this bank-charge request does not use.
                AppUtils.requestSetChargeMethod(select.getApplicationContext(), new SetChargeMethodCallback(select), chargeParams.userId, chargeParams.serviceCode, chargeType, chargeParams.accountId, "", "", 0, chargeParams.option);
            } else {
                AppUtils.requestGetChargeMethod(select, new GetChargeMethodCallback(select), chargeParams.userId, chargeParams.serviceCode, chargeType);
            }

        }

        @Override
        public void onStart(Context context, BaseRequest baseRequest, PendingRequest pendingRequest) {
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select != null && !select.isFinishing()) {
                ConfirmDialogParams progressParams = new ConfirmDialogParams();
                progressParams.message = context.getString(R.string.common_progress_dialog_message);
                progressParams.cancelable = true;
                Intent intent = select.getIntent();
                String stringExtra = intent.getStringExtra("FROM");
                // In the "SELECT" flow the progress dialog cannot be cancelled and pendingRequest
                // is not stored. Otherwise cancelling the dialog cancels whatever request is held
                // in pendingRequest at that moment.
                if (StringUtil.isEqual(stringExtra, "SELECT")) {
                    progressParams.cancelable = false;
                } else {
                    progressParams.cancelListener = new CancelDialogListener();
                    // GetChargeMethodCallback.onStart later replaces this, so a cancel during the
                    // second request stops that request, not the finished auth request.
                    select.pendingRequest = pendingRequest;
                }
                ProgressHelper.show(select, progressParams);
            }
        }
    }

    public static class SetChargeMethodCallback implements PendingRequest.RequestCallback {

        public final WeakReference<ChargeConfigRppRakutenIdSelect> selectRef;

        public SetChargeMethodCallback(ChargeConfigRppRakutenIdSelect select) {
            selectRef = new WeakReference<>(select);
        }

        @Override
        public void onResult(BaseResult baseResult, Context context, BaseRequest baseRequest) {
            ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean = (ChargeSetChargeMethodResultBean) baseResult;
            ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }
            ResultHandler.handle(select, chargeSetChargeMethodResultBean, null, null);
        }

        @Override
        public void onSuccess(BaseResult baseResult, Context context, BaseRequest baseRequest) {
            ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean = (ChargeSetChargeMethodResultBean) baseResult;
            ChargeSetChargeMethodRequestBean requestBean = (ChargeSetChargeMethodRequestBean) baseRequest;
            ChargeConfigRppRakutenIdSelect select = selectRef.get();
            if (select == null || select.isFinishing()) {
                return;
            }

            SessionHelper.onChargeMethodChanged(context);
            ChargeModel chargeModel = select.chargeModel;
            ChargeModel.ChargeParams chargeParams = chargeModel.params;

            boolean needsAutoCharge = AppUtils.needsAutoChargeSetting(context);
            // When auto charge needs setting and the step is RAKUTEN_FIRST_TIME, the first-time
            // dialog is shown. When it needs setting in any other step, the auto-charge request
            // runs. Otherwise the flow goes straight to the completion screen.
            if (!needsAutoCharge || chargeParams.step != ChargeStep.RAKUTEN_FIRST_TIME) {
                if (needsAutoCharge) {
                    // The progress dialog stays up here on purpose; AutoChargeSetCallback hides it
                    // when this request finishes.
                    AppUtils.requestAutoChargeSet(select.getApplicationContext(), new AutoChargeSetCallback(select), requestBean.getHeader().getEdyNo(), requestBean.getHeader().getIdm(), ChargeType.BANK_CHARGE, AppUtils.getAutoChargeThreshold(context), AppUtils.getAutoChargeAmount(context), AppUtils.getAutoChargeLimit(context), chargeModel.authToken, "", "", 0);
                    return;
                }
                ProgressHelper.hide(select);
                returnToComplete(select);
                return;
            }

            ProgressHelper.hide(select);
            // Clears the pending auto-charge flag, since no auto-charge request is made on the
            // first-time path.
            AppUtils.setAutoChargePending(context, false);
            AlertParams alertParams = new AlertParams();
            // Pressing the dialog's positive button goes to the completion screen; see
            // ChargeRetryDialogListener.
            AppUtils.buildFirstTimeDialog(alertParams, context, new ChargeRetryDialogListener());
            DialogHelper.show(select, alertParams);
        }

        @Override
        public void onStart(Context context, BaseRequest baseRequest, PendingRequest pendingRequest) {
            ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBean) baseRequest;
        }
    }

    public static class CancelDialogListener implements DismissListener {

        @Override
        public void onCancel(FragmentActivity dialogHost, DialogInterface dialogInterface) {
            // If pendingRequest was never set, the cancel call fails, and the RuntimeException
            // catch below swallows it; dismissing the dialog never throws.
            PendingRequest<?, ?> pendingRequest = ((ChargeConfigRppRakutenIdSelect) dialogHost).pendingRequest;
            try {
                pendingRequest.task.cancel();
            } catch (RuntimeException unused) {
            }
        }
    }

    /**
     * Builds a successful result (resultCode 0) for the completion screen. The auth token is
     * passed along as accountInfo.chargeInfo.
     */
    public static void returnToComplete(ChargeConfigRppRakutenIdSelect select) {
        CompleteParams completeParams = new CompleteParams();

        AccountInfo accountInfo = new AccountInfo();
        Navigator.putParams(select.chargeModel.params, completeParams);
        accountInfo.chargeInfo = select.chargeModel.authToken;
        completeParams.accountInfo = accountInfo;
        completeParams.success = true;
        completeParams.resultCode = 0;

        ChargeConfigComplete.launch(select, completeParams);
    }

    /**
     * The result comes back under params.requestCode. from decides which request follows a
     * successful online auth.
     */
    public static void launch(Activity activity, ChargeModel.ChargeParams params, String from) {
        Intent intent = new Intent(activity, ChargeConfigRppRakutenIdSelect.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        intent.putExtra("FROM", from);
        activity.startActivityForResult(intent, params.requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracking event is recorded before super.onCreate, so it is logged even if setup
        // below throws.
        n.a.a.a joinPoint = n.a.b.a.b.c(onCreateStaticPart, this, this, savedInstanceState);
        EventTracker.getInstance().track(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_setting_rpp_id_select);


        ChargeModel.ChargeParams chargeParams;
        // A fresh start reads the parameters from the intent; a recreation restores the whole
        // model, including any auth token already received.
        if (savedInstanceState == null) {
            chargeModel = new ChargeModel();
            // The intent must carry "TRANSITION_PARAMETER"; without it, chargeParams is null and
            // reading username below throws.
            chargeParams = (ChargeModel.ChargeParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            chargeModel.params = chargeParams;
        } else {
            ChargeModel chargeModelFromState = (ChargeModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            chargeModel = chargeModelFromState;
            chargeParams = chargeModelFromState.params;
        }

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
        // The plain privacy link is hidden and the HTML text is shown in its place; the click
        // listener set on linkPrivacy below only matters if it is made visible again.
        linkPrivacy.setVisibility(View.GONE);
        clausesPrivacy.setVisibility(View.VISIBLE);
        // Without LinkMovementMethod, the link in the HTML text would show but not respond to
        // taps.
        clausesPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        clausesPrivacy.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getPrivacyPolicyUrl(this))));

        btnLogin.setOnClickListener(new LoginClickListener(this));

        linkOther.setOnClickListener(new OtherClickListener(this));

        linkPrivacy.setOnClickListener(new PrivacyClickListener(this));

        linkHelp.setOnClickListener(new HelpClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model holds the auth token set after online auth, so saving it keeps later steps
        // working after the activity is recreated.
        outState.putSerializable("SAVED_KEY_MODEL", chargeModel);
    }
}
