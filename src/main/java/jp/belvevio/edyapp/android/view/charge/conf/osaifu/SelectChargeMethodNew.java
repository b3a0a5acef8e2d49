/*
 * Shows the user's currently registered charge method on a selection screen, either a card, a bank
 * account or default text. When a method is picked, it starts the server calls that lead to the
 * next setup screen. onCreate restores or builds the shared ChargeModel, fills the info panel from
 * its params and wires the buttons, while handleChargeMethod and chargeWith choose the request for
 * the picked method. The nested callbacks chain the requests: for a bank charge, a charge-method
 * fetch leads to either a link request or a login-id check, and then to an auth request and a
 * second fetch. Each callback reaches the activity through a weak reference, and several record
 * their running call in pendingRequest so that cancelling the progress dialog can cancel it.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import hf.AboutCashChargeClickListener;
import hf.BackClickListener;
import hf.BankClickListener;
import hf.CreditCardClickListener;
import hf.MemberCardClickListener;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceConditionResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean;

import charge.state.ChargeState;
import ae.ChargeConfigModel;
import ae.ChargeModel;
import charge.state.ChargeRequest;

import bd.ChargeSettingNavigator;
import bd.DialogFactory;

import app.util2.ToastHelper;
import tracking.TraceHelper;

import base.BaseActivity;

import app.edy.request.BankChargeRequester;
import app.edy.request.MyPageRequests;
import app.edy.request.EdyOnlineRequests;
import app.edy.request.MemberServiceRequests;

import app.autocharge.AutoChargeFlow;

import payment.model.AccountInfo;
import payment.model.BankType;
import payment.model.RegistrationResult;
import payment.model.ChargeSetting;
import payment.model.BankSettingStatus;

import od.ChargeSettingScreen;

import app.charge2.CardTokenLauncher;
import jp.belvevio.edyapp.android.logic.navigation.ChargeMethodNavigator;
import app.charge2.ChargeErrorDialogs;
import app.charge2.CardChargeFlow.ChargeFlowMode;
import qc.RakutenCardCharge;

import dialog.DialogHelper;
import dialog.ProgressHelper;

import app.dialog2.SerializableDialogDismissListener;
import app.dialog2.SerializableDialogAction;

import app.model2.BaseRecord;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import params.ConfirmDialogParams;
import params.DialogParams;
import util.ActivityStateChecker;
import app.charge.ErrorHandler;
import app.charge.CardUtils;
import util.HtmlTextHelper;

/**
 * Screen activity whose state lives in model, so it survives recreation through the instance-state
 * bundle, and whose in-flight request lives in pendingRequest.
 */
public class SelectChargeMethodNew extends BaseActivity {

    /**
     * Built once in the static block and passed to TraceHelper.begin at the start of onCreate;
     * several callbacks also read it into a local.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint;
    /**
     * Set in onCreate from the intent or the saved bundle, then read and updated by every callback
     * through activity.model, including params and authToken.
     */
    public ChargeModel model;
    /**
     * Filled by the onStart of ChargeMethodFetchCallback, MemberServiceCallback, BankAuthCallback
     * and, conditionally, EdyOnlineAuthCallback; ReloadOnDismiss calls cancel on it.
     */
    public ApiAsyncTask<?, ?> pendingRequest;

    static {
        SignatureFactory jpf = new SignatureFactory(SelectChargeMethodNew.class, "SelectChargeMethodNew.java");
        onCreateJoinPoint = jpf.createMethodExecution(jpf.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethodNew",
                "android.os.Bundle", "savedInstanceState", "void"), 92);
    }

    /**
     * The dialog's dismiss listener keeps only the enum value and gets the activity from the
     * fragment argument when it fires, so it never holds the activity itself; dismissing it ends
     * in the same chargeWith call as the direct path.
     */
    public static void handleChargeMethod(SelectChargeMethodNew activity, ChargeSetting method) {
        // Either asks via a dialog first or charges right away
        if (AutoChargeFlow.isChargeTypeChanged(activity.getApplicationContext(), method)) {
            ReselectDialogAction action = new ReselectDialogAction(method);
            DialogParams dialog = new DialogParams();
            ChargeMethodNavigator.setupChargeDialog(dialog, activity);
            dialog.dismissListener = action;
            DialogHelper.show(activity, dialog);
        } else {
            activity.chargeWith(method);
        }
    }

    /**
     * Starts the first request or launch for the chosen method; any ChargeSetting other than the
     * three handled cases falls to default and does nothing.
     */
    public final void chargeWith(ChargeSetting method) {
        switch (method) {
            case RAKUTEN_CREDIT_CARD_CHARGE:
                ChargeModel.ChargeParams rakutenParams = this.model.params;
                // The params object bundles the activity with the payer fields; the activity is
                // read back from its weak reference and used both for the progress indicator and
                // for the launch.
                RakutenCardCharge.Params rakuten = new RakutenCardCharge.Params(this, rakutenParams, rakutenParams.payerId, rakutenParams.payerType, rakutenParams.useRpp);
                FragmentActivity activity = rakuten.activityRef.get();
                ErrorHandler.showBlockingProgress(activity);
                // LaunchCallback receives the same Params object, so the result handler sees the
                // same payer id, payer type and params used for the launch.
                CardTokenLauncher.start(activity, rakuten.params, rakuten.payerId, rakuten.params.getEdyNo(), rakuten.payerType,
                        ChargeFlowMode.CHARGE_CONFIG, new RakutenCardCharge.LaunchCallback(rakuten));
                return;
            case SERVICE_CREDIT_CARD_CHARGE:
                ChargeModel.ChargeParams serviceParams = this.model.params;
                // Only NG_NO_MEMBER, NG_NO_MEMBER_CREDITCARD and OK go on to the member-service
                // check; any other card status returns without a request or message.
                switch (serviceParams.cardStatus) {
                    case NG_NO_MEMBER:
                    case NG_NO_MEMBER_CREDITCARD:
                    case OK:
                        MemberServiceCallback cb = new MemberServiceCallback(this);
                        MemberServiceRequests.memberServiceCondition(this, cb, serviceParams.name, serviceParams.label, serviceParams.sequence, serviceParams.flags);
                        return;
                    default:
                        return;
                }
            case BANK_CHARGE:
                BankSettingStatus conditionCode = this.model.params.bankChargeInfo.getConditionCode();
                // A maintenance condition already known from the stored params ends here with an
                // alert, and no request is sent.
                if (BankSettingStatus.NG_RPP_IN_MAINTENANCE == conditionCode) {
                    DialogParams dialog = new DialogParams();
                    dialog.message = getString(R.string.csErrMsgRppMaintenance);
                    dialog.positiveLabel = getString(R.string.ok_button);
                    DialogHelper.showAlert(this, dialog);
                    return;
                }
                // The fetch callback's onStart shows the progress dialog and records the call, so
                // the whole bank chain runs under that dialog.
                ChargeMethodFetchCallback fetchCallback = new ChargeMethodFetchCallback(this);
                ChargeModel.ChargeParams bankParams = this.model.params;
                // Arguments go in the order label then name, whereas memberServiceCondition above
                // takes name before label.
                BankChargeRequester.getChargeMethod(this, fetchCallback, bankParams.label, bankParams.name, ChargeSetting.BANK_CHARGE, bankParams.payerId, bankParams.payerType);
                return;
            default:
                return;
        }
    }

    /**
     * Puts the bank name, a space and the branch name in the title, and the account number in the
     * number field. The space is added only after a non-empty bank name, so an empty bank name
     * leaves just the branch.
     */
    public final void showBankAccount(AccountInfo acct) {
        LinearLayout chargeMethodInfo = findViewById(R.id.ll_charge_method_info);
        TextView title = findViewById(R.id.tv_charge_method_title);
        TextView cardNo = findViewById(R.id.cardNo);
        String bankName = acct.getBankName();
        String bankNameStr = "";
        if (!bankName.equals("")) {
            bankNameStr = TraceHelper.concat(bankNameStr, bankName);
            bankNameStr = TraceHelper.concat(bankNameStr, " ");
        }
        String branchName = acct.getBranchName();
        if (!branchName.equals("")) {
            bankNameStr = TraceHelper.concat(bankNameStr, branchName);
        }
        title.setText(bankNameStr);
        String accountNumber = acct.getAccountNumber();
        // A null account number shows as empty text rather than being passed to setText.
        if (accountNumber != null) {
            accountNumber = TraceHelper.concat("", accountNumber);
        } else {
            accountNumber = "";
        }
        cardNo.setText(accountNumber);
        // 0 is View.VISIBLE and 8 is View.GONE; this method and showDefaultText keep exactly one
        // of the info panel and the default-text panel visible.
        chargeMethodInfo.setVisibility(0);
        findViewById(R.id.ll_default_text).setVisibility(8);
    }

    /**
     * Inverse of the last two steps of showBankAccount: hides the info panel and shows the default
     * text.
     */
    public final void showDefaultText() {
        findViewById(R.id.ll_charge_method_info).setVisibility(8);
        findViewById(R.id.ll_default_text).setVisibility(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole method body runs inside it.
        TraceHelper.begin(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        String rakutenName;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_charge_method_new);
        // On a first launch the params come from the TRANSITION_PARAMETER extra. After recreation
        // the model comes back from the bundle under SAVED_KEY_MODEL, the key onSaveInstanceState
        // writes, so the two keys must stay identical.
        if (savedInstanceState == null) {
            ChargeModel.ChargeParams transition = (ChargeModel.ChargeParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model = new ChargeModel();
            this.model.params = transition;
        } else {
            this.model = (ChargeModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
        ChargeModel.ChargeParams p = this.model.params;
        ChargeSetting method = p.chargeMethodType;
        ChargeGetChargeMethodResultBean.CreditCardChargeInfo card = p.creditCardChargeInfo;
        ChargeGetChargeMethodResultBean.UucCardChargeInfo u = p.uucCardChargeInfo;
        ChargeGetChargeMethodResultBean.BankChargeInfo b = p.bankChargeInfo;
        // Both flags start true and are cleared only when the matching card data is missing or its
        // key field is empty.
        boolean hasRakutenId = true;
        boolean hasCreditCard = true;
        switch (method) {
            case RAKUTEN_CREDIT_CARD_CHARGE:
                // A null info object or an empty id both lead to the default text, so the branch
                // below can read u safely.
                if (u == null || HtmlTextHelper.isEmpty(u.getRakutenId())) {
                    hasRakutenId = false;
                }
                if (!hasRakutenId) {
                    showDefaultText();
                    break;
                } else {
                    boolean isRakutenCard = u.isRakutenCard();
                    String brandCode = u.getBrandCode();
                    String cardNumber = u.getCardLast4Digit();
                    LinearLayout chargeMethodInfo = findViewById(R.id.ll_charge_method_info);
                    LinearLayout chargeMethodText = findViewById(R.id.ll_default_text);
                    TextView chargeMethodTitle = findViewById(R.id.tv_charge_method_title);
                    TextView cardInfo = findViewById(R.id.card_detail);
                    TextView cardNo = findViewById(R.id.cardNo);
                    // The label text is set only when the info marks the card as that issuer's
                    // own; otherwise the label is blanked but the brand icon is still set.
                    if (isRakutenCard) {
                        rakutenName = getString(R.string.cccn_rakuten_card);
                    } else {
                        rakutenName = "";
                    }
                    cardInfo.setText(rakutenName);
                    cardInfo.setCompoundDrawablesWithIntrinsicBounds(CardUtils.getCardIconResId(brandCode, false), 0, 0, 0);
                    // Appends to whatever text the title view already has from the layout instead
                    // of replacing it.
                    chargeMethodTitle.setText(chargeMethodTitle.getText() + getString(R.string.cccn_rakuten_id));
                    cardNo.setText(HtmlTextHelper.mask(this, cardNumber));
                    chargeMethodInfo.setVisibility(0);
                    chargeMethodText.setVisibility(8);
                    break;
                }
            case SERVICE_CREDIT_CARD_CHARGE:
                // Same guard as the branch above: a null info object or an empty card number shows
                // the default text.
                if (card == null || HtmlTextHelper.isEmpty(card.getCreditCardNumber())) {
                    hasCreditCard = false;
                }
                if (!hasCreditCard) {
                    showDefaultText();
                    break;
                } else {
                    String brandCode = card.getBrandCode();
                    String cardNumber = card.getCreditCardNumber();
                    LinearLayout chargeMethodInfo = findViewById(R.id.ll_charge_method_info);
                    TextView cardInfo = findViewById(R.id.card_detail);
                    cardInfo.setCompoundDrawablesWithIntrinsicBounds(CardUtils.getCardIconResId(brandCode, false), 0, 0, 0);
                    // The label view is shared with the other card branch, so it is cleared
                    // explicitly and only the icon and the masked number are shown.
                    cardInfo.setText("");
                    TextView cardNo = findViewById(R.id.cardNo);
                    cardNo.setText(HtmlTextHelper.mask(this, cardNumber));
                    chargeMethodInfo.setVisibility(0);
                    findViewById(R.id.ll_default_text).setVisibility(8);
                    break;
                }
            case BANK_CHARGE:
                if (b == null) {
                    showDefaultText();
                    break;
                } else {
                    // During maintenance a placeholder account is shown. The maintenance message
                    // goes in the account-number field and a generic bank label goes in the
                    // bank-name field, so showBankAccount renders it like a real account.
                    if (BankSettingStatus.NG_RPP_IN_MAINTENANCE == b.getConditionCode()) {
                        AccountInfo bank = new AccountInfo();
                        bank.setPaymentWayId(null);
                        bank.setAccountNumber(getString(R.string.csrcwlErrRppMaintenanceMsg4Current));
                        bank.setBankName(getString(R.string.btn_bank_accounts));
                        bank.setBranchName(null);
                        bank.setBankType("NONE");
                        showBankAccount(bank);
                        break;
                    } else if (ChargeErrorDialogs.isBankInfoComplete(ChargeErrorDialogs.findRegisteredBank(b))) {
                        AccountInfo account = ChargeErrorDialogs.findRegisteredBank(b);
                        if (account != null) {
                            showBankAccount(account);
                            break;
                        } else {
                            showDefaultText();
                            break;
                        }
                    } else {
                        showDefaultText();
                        break;
                    }
                }
            // Method types with no display rule show the default text.
            default:
                showDefaultText();
                break;
        }
        // Each listener is given this activity; what each button does is decided inside those
        // listener classes.
        findViewById(R.id.csfs_ib_wht).setOnClickListener(new BackClickListener(this));
        ((Button) findViewById(R.id.btn_schgmthd_mcard)).setOnClickListener(new MemberCardClickListener(this));
        Button creditCardBtn = findViewById(R.id.btn_schgmthd_ccard);
        // The credit-card button is shown and wired only when cardStatus is OK; for any other
        // status it is hidden and gets no listener.
        if (this.model.params.cardStatus == RegistrationResult.OK) {
            creditCardBtn.setVisibility(0);
            creditCardBtn.setOnClickListener(new CreditCardClickListener(this));
        } else {
            creditCardBtn.setVisibility(8);
        }
        ((Button) findViewById(R.id.btn_schgmthd_bank)).setOnClickListener(new BankClickListener(this));
        findViewById(R.id.csfs_tv_aboutcashcharge).setOnClickListener(new AboutCashChargeClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the model under SAVED_KEY_MODEL is what lets onCreate take its restore branch
        // instead of rereading the intent.
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * Handles the login-id and charge-id check that ChargeMethodFetchCallback starts when no link
     * is needed, and decides the next step from the match result and params.useRpp.
     */
    public static final class LoginIdCheckCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<SelectChargeMethodNew> activityRef;

        public LoginIdCheckCallback(SelectChargeMethodNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest request) {
            MyPageCheckLoginIdResultBean result = (MyPageCheckLoginIdResultBean) r;
            SelectChargeMethodNew activity = this.activityRef.get();
            // Stops here if the activity has gone or is inactive, so no screen or dialog is opened
            // on a dead activity.
            if (!ActivityStateChecker.isInactive(activity)) {
                ChargeModel.ChargeParams params = activity.model.params;
                // A match with useRpp opens the password input screen, a match without it sends
                // the auth request, and no match shows an alert that leads to the charge setting
                // screen.
                if (result.isMatch()) {
                    if (params.useRpp) {
                        ChargeModel.ChargeParams p = activity.model.params;
                        ChargeConfigModel.TransitionParameter t = new ChargeConfigModel.TransitionParameter();
                        // Fields are copied from the params first, and then the id, count, bank
                        // info and bank type are overwritten for the password screen.
                        BaseRecord.copyFrom(p, t);
                        t.rakutenId = p.bankChargeInfo.getRakutenId();
                        // count is 0 and is also used as the request code in
                        // startActivityForResult below.
                        t.count = 0;
                        t.bankChargeInfo = activity.model.params.bankChargeInfo;
                        t.bankType = BankType.NONE;
                        ProgressHelper.hide(activity);
                        Invocation.InvocationTarget jp = ChargeConfigRppPasswordInput.onCreateJoinPoint;
                        Intent intent = new Intent(activity, ChargeConfigRppPasswordInput.class);
                        intent.putExtra("TRANSITION_PARAMETER", t);
                        intent.putExtra("FROM", "");
                        activity.startActivityForResult(intent, t.count);
                        return;
                    }
                    // The progress dialog stays up here because the chain continues;
                    // BankAuthCallback hides it once the second fetch succeeds.
                    EdyOnlineAuthCallback cb = new EdyOnlineAuthCallback(activity);
                    EdyOnlineRequests.authenticate(activity, cb, params.label, params.name,
                            params.payerType);
                    return;
                }
                ProgressHelper.hide(activity);
                DialogParams dialog = DialogFactory.create(activity);
                // The dismiss action keeps only the params, and ChargeSettingNavigator gets the
                // activity when the dialog is dismissed.
                dialog.dismissListener = new ChargeSettingDismissAction(params);
                DialogHelper.showAlert(activity, dialog);
            }
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest request) {
            // Failures of every callback here go to ErrorHandler.showError with whatever the weak
            // reference currently yields, plus the typed response.
            ErrorHandler.showError(this.activityRef.get(), (MyPageCheckLoginIdResultBean) r, null, null);
        }
    }

    /**
     * Handles the charge-method fetch sent after a successful link. It builds a BankChargeState
     * from the params with the fresh bank info and opens ChargeConfigBankAccountInfo.
     */
    public static final class BankChargeCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<SelectChargeMethodNew> activityRef;

        public BankChargeCallback(SelectChargeMethodNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest request) {
            ChargeGetChargeMethodResultBean result = (ChargeGetChargeMethodResultBean) r;
            SelectChargeMethodNew activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                Invocation.InvocationTarget jp = SelectChargeMethodNew.onCreateJoinPoint;
                ProgressHelper.hide(activity);
                ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo = result.getBankChargeInfo();
                ChargeModel.ChargeParams params = activity.model.params;
                // The state starts as a field copy of params; then bank info, count and bankName
                // are set. bankName takes the auth token that the link callback stored in the
                // model.
                ChargeState.BankChargeState p = new ChargeState.BankChargeState();
                BaseRecord.copyFrom(params, p);
                p.bankChargeInfo = bankChargeInfo;
                p.count = 0;
                p.bankName = activity.model.authToken;
                ChargeConfigBankAccountInfo.start(activity, p);
            }
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest request) {
            ErrorHandler.showError(this.activityRef.get(), (ChargeGetChargeMethodResultBean) r, null, null);
        }
    }

    /**
     * First step of the bank chain, sent from chargeWith. It stores the server's bank condition in
     * the params and then chooses between linking and the login-id check.
     */
    public static final class ChargeMethodFetchCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<SelectChargeMethodNew> activityRef;

        public ChargeMethodFetchCallback(SelectChargeMethodNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
            // The progress dialog's cancel listener is ReloadOnDismiss, and the call is stored
            // right after, so cancelling the dialog cancels this request.
            SelectChargeMethodNew activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ConfirmDialogParams dialog = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(dialog, context);
                dialog.cancelListener = new ReloadOnDismiss();
                ProgressHelper.showDialog(activity, dialog);
                activity.pendingRequest = call;
            }
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest request) {
            ChargeGetChargeMethodResultBean result = (ChargeGetChargeMethodResultBean) r;
            SelectChargeMethodNew activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // A maintenance reply hides the progress, shows the maintenance message and ends
                // the chain.
                if (BankSettingStatus.NG_RPP_IN_MAINTENANCE == result.getBankChargeInfo().getConditionCode()) {
                    Invocation.InvocationTarget jp = SelectChargeMethodNew.onCreateJoinPoint;
                    ProgressHelper.hide(activity);
                    DialogParams dialog = new DialogParams();
                    dialog.message = activity.getString(R.string.csErrMsgRppMaintenance);
                    dialog.positiveLabel = activity.getString(R.string.ok_button);
                    DialogHelper.show(activity, dialog);
                    return;
                }
                ChargeModel.ChargeParams params = activity.model.params;
                // The fresh condition code and bank info are written into the shared params before
                // branching, because LoginIdCheckCallback later reads its id from
                // params.bankChargeInfo.
                params.conditionCode = result.getBankChargeInfo().getConditionCode();
                params.bankChargeInfo = result.getBankChargeInfo();
                ChargeModel.ChargeParams bankParams = activity.model.params;
                // NG_NO_RPP_SETTING sends a link request using the application context; any other
                // condition goes to the login-id check with this activity.
                if (bankParams.conditionCode == BankSettingStatus.NG_NO_RPP_SETTING) {
                    Context appContext = activity.getApplicationContext();
                    EdyOnlineLinkCallback cb = new EdyOnlineLinkCallback(activity);
                    EdyOnlineRequests.link(appContext, cb, bankParams.label, bankParams.name,
                            bankParams.payerType);
                    return;
                }
                MyPageRequests.checkLoginIdAndChargeId(activity, bankParams.label, bankParams.name,
                        bankParams.payerId, bankParams.payerType, new LoginIdCheckCallback(activity));
            }
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest request) {
            ErrorHandler.showError(this.activityRef.get(), (ChargeGetChargeMethodResultBean) r, null, null);
        }
    }

    /**
     * Handles the link request. On success it stores the returned auth token in the model, shows a
     * toast and fetches the charge method again with BankChargeCallback.
     */
    public static final class EdyOnlineLinkCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<SelectChargeMethodNew> activityRef;

        public EdyOnlineLinkCallback(SelectChargeMethodNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest request) {
            EdyOnlineLinkResultBean result = (EdyOnlineLinkResultBean) r;
            SelectChargeMethodNew activity = this.activityRef.get();
            // Besides the lifecycle check, a null model also stops the flow, since the token is
            // written into it.
            if (activity != null && !activity.isFinishing() && activity.model != null) {
                activity.model.authToken = result.getAuthToken();
                ToastHelper.showToast(activity, activity.getString(R.string.rpp_linkage_success));
                ChargeModel model = activity.model;
                ChargeModel.ChargeParams params = model.params;
                BankChargeCallback cb = new BankChargeCallback(activity);
                BankChargeRequester.getChargeMethod(activity, cb, params.label, params.name,
                        ChargeSetting.BANK_CHARGE, params.payerId, params.payerType);
            }
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest request) {
            ErrorHandler.showError(this.activityRef.get(), (EdyOnlineLinkResultBean) r, null, null);
        }
    }

    /**
     * Handles the auth request that LoginIdCheckCallback sends after a match without useRpp. On
     * success it stores the token and fetches the charge method with BankAuthCallback.
     */
    public static final class EdyOnlineAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<SelectChargeMethodNew> activityRef;

        public EdyOnlineAuthCallback(SelectChargeMethodNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
            SelectChargeMethodNew activity = this.activityRef.get();
            // The call is only kept for cancelling when FROM is not "SELECT"
            if (activity != null && !activity.isFinishing()
                    && !HtmlTextHelper.equalsText(activity.getIntent().getStringExtra("FROM"), "SELECT")) {
                activity.pendingRequest = call;
            }
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest request) {
            EdyOnlineAuthResultBean result = (EdyOnlineAuthResultBean) r;
            SelectChargeMethodNew activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing() && activity.model != null) {
                // The token must be in the model before the fetch, because BankAuthCallback copies
                // model.authToken into the state it passes on.
                activity.model.authToken = result.getAuthToken();
                ChargeModel.ChargeParams params = activity.model.params;
                BankAuthCallback cb = new BankAuthCallback(activity);
                BankChargeRequester.getChargeMethod(activity, cb, params.label, params.name,
                        ChargeSetting.BANK_CHARGE, params.payerId, params.payerType);
            }
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest request) {
            ErrorHandler.showError(this.activityRef.get(), (EdyOnlineAuthResultBean) r, null, null);
        }
    }

    /**
     * Last step of the auth path. Its success handling is the same as BankChargeCallback's: it
     * hides the progress and opens ChargeConfigBankAccountInfo.
     */
    public static final class BankAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<SelectChargeMethodNew> activityRef;

        public BankAuthCallback(SelectChargeMethodNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
            SelectChargeMethodNew activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Only the call is recorded; no new progress dialog is shown because the one from
                // the first fetch is still up.
                activity.pendingRequest = call;
            }
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest request) {
            ChargeGetChargeMethodResultBean result = (ChargeGetChargeMethodResultBean) r;
            SelectChargeMethodNew activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                Invocation.InvocationTarget jp = SelectChargeMethodNew.onCreateJoinPoint;
                ProgressHelper.hide(activity);
                ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo = result.getBankChargeInfo();
                ChargeModel.ChargeParams params = activity.model.params;
                ChargeState.BankChargeState p = new ChargeState.BankChargeState();
                BaseRecord.copyFrom(params, p);
                p.bankChargeInfo = bankChargeInfo;
                p.count = 0;
                p.bankName = activity.model.authToken;
                ChargeConfigBankAccountInfo.start(activity, p);
            }
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest request) {
            ErrorHandler.showError(this.activityRef.get(), (ChargeGetChargeMethodResultBean) r, null, null);
        }
    }

    /**
     * Handles the member-service check for SERVICE_CREDIT_CARD_CHARGE. A member is sent to the
     * user-info password screen, and anyone else gets the completion error dialog.
     */
    public static final class MemberServiceCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<SelectChargeMethodNew> activityRef;

        public MemberServiceCallback(SelectChargeMethodNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
            SelectChargeMethodNew activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // As with the first bank fetch, cancelling this progress dialog cancels the call
                // stored below through ReloadOnDismiss.
                ConfirmDialogParams dialog = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(dialog, context);
                dialog.cancelListener = new ReloadOnDismiss();
                ProgressHelper.showDialog(activity, dialog);
                activity.pendingRequest = call;
            }
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest request) {
            MemberServiceConditionResultBean result = (MemberServiceConditionResultBean) r;
            SelectChargeMethodNew activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing() && activity.model != null) {
                ProgressHelper.hide(activity);
                if (result.isMember()) {
                    ChargeModel.ChargeParams params = activity.model.params;
                    // The detail object is a field copy of the params with count set to 0, and
                    // count also serves as the request code.
                    ChargeRequest.ChargeRequestDetail info = new ChargeRequest.ChargeRequestDetail();
                    BaseRecord.copyFrom(params, info);
                    info.count = 0;
                    Invocation.InvocationTarget jp = ChargeConfigUserInfoPasswordInput.onCreateSignature;
                    Intent intent = new Intent(activity, ChargeConfigUserInfoPasswordInput.class);
                    intent.putExtra("TRANSITION_PARAMETER", info);
                    activity.startActivityForResult(intent, info.count);
                    return;
                }
                ChargeErrorDialogs.showCompletionError(activity);
            }
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest request) {
            ErrorHandler.showError(this.activityRef.get(), (MemberServiceConditionResultBean) r,
                    null, null);
        }
    }

    /**
     * Cast to this activity and cancel the stored call. It should only be attached to dialogs
     * shown by this activity after an onStart has set pendingRequest.
     */
    public static final class ReloadOnDismiss implements SerializableDialogAction {
        @Override
        public final void onAction(FragmentActivity fragment, DialogInterface dialog) {
            SelectChargeMethodNew activity = (SelectChargeMethodNew) fragment;
            activity.pendingRequest.cancel();
        }
    }

    /**
     * Keeps the params so that dismissing the login-id mismatch alert opens the charge setting
     * screen with them.
     */
    public static final class ChargeSettingDismissAction implements SerializableDialogDismissListener {
        public final ChargeModel.ChargeParams transition;

        public ChargeSettingDismissAction(ChargeModel.ChargeParams transition) {
            this.transition = transition;
        }

        @Override
        public final void onDismiss(FragmentActivity fragment, DialogInterface dialog) {
            ChargeSettingNavigator.open(fragment, this.transition, ChargeSettingScreen.CHARGE_SETTING);
        }
    }

    /**
     * Dismiss listener for the dialog from handleChargeMethod. On dismiss it runs chargeWith with
     * the stored method on the activity it receives.
     */
    public static final class ReselectDialogAction implements SerializableDialogDismissListener {
        public final ChargeSetting method;

        public ReselectDialogAction(ChargeSetting method) {
            this.method = method;
        }

        @Override
        public final void onDismiss(FragmentActivity fragment, DialogInterface dialog) {
            SelectChargeMethodNew activity = (SelectChargeMethodNew) fragment;
            ChargeSetting method = this.method;
            Invocation.InvocationTarget jp = SelectChargeMethodNew.onCreateJoinPoint;
            activity.chargeWith(method);
        }
    }
}
