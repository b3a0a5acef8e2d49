/*
 * Runs a credit card charge screen that hosts ChargeInputFragment. onCreate builds a ChargeRequest
 * from the passed-in or restored AccountRecord, shows the fragment, and shows a beginner limit
 * warning. When the fragment calls onAuthError, the amount is kept in the model, the charge button
 * is disabled, and ErrorNotifier.checkTransaction runs with ChargeFlowListener and
 * FssResultListener. ChargeFlowListener then starts either 3-D Secure or password authentication.
 * A RESULT_OK whose request code equals the account header's count, carrying VerifyParams, sends
 * the 3-D Secure verify request using the amount kept earlier. The cancel, error and
 * dialog-dismiss paths call enableInput to make the button usable again.
 */
package jp.belvevio.edyapp.android.view.charge;

import app.charge.AppPrefs;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.UrlLauncher;

import app.charge2.BalanceScreen;
import app.charge2.ChargeDialogListener;
import app.charge2.ChargeErrorDialogs;
import app.charge2.CreditCardChargeFlow;
import app.charge2.DialogClickAdapter;
import app.charge2.RecoveryBalanceAction;
import app.charge2.TransactionCheckCallback;

import app.crashlytics.aspect.CrashlyticsAspect;

import base.BaseActivity;

import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;

import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;

import app.edy.request.ErrorNotifier;
import app.edy.request.MemberServiceRequests;

import app.error.DucErrorHandler;

import app.input.validation.ValidateType;
import app.input.validation.ValidationConfig;

import app.model2.ExtendedRecord;

import app.model4.AccountHistory;
import app.model4.ChargeRequest;

import app.util.ClientFactory;
import app.util.TransactionState;

import payment.model.ChargeSetting;

import messaging.AnalyticsSdk;

import params.ConfirmDialogParams;
import params.DialogParams;

import threeds.charge.ThreeDsChargeFlow;
import threeds.charge.ThreeDsChargeFlow;
import threeds.charge.VerifyParams;

import toppage.TopPageParams;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation.InvocationTarget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;

import java.lang.ref.WeakReference;

import edy.net.request.ApiAsyncTask;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeCall3dsVerifyRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsVerifyResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class CreditCardCharge extends BaseActivity implements ChargeInputFragment.ChargeInputListener {

    /**
     * Holds the account record, the chargeAmount set in onAuthError, and an authToken. The whole
     * object is saved in onSaveInstanceState, so these values survive recreation while another
     * screen is in front.
     */
    public AccountHistory model;

    /**
     * Static and taking the activity, so serializable dialog and flow listeners that only receive
     * a FragmentActivity can re-enable the charge button. It undoes updateChargeButton(false) in
     * onAuthError.
     */
    public static void enableInput(CreditCardCharge activity) {
        ChargeInputFragment chargeInputFragment = ChargeInputFragment.find(activity.getSupportFragmentManager());
        chargeInputFragment.updateChargeButton(true);
    }

    @Override
    public final void finish() {
        // finish only starts the fragment's slide-out. The real super.finish runs in
        // onSlideOutEnd, so every finish call on this activity goes through the animation.
        ChargeInputFragment chargeInputFragment = ChargeInputFragment.find(getSupportFragmentManager());
        chargeInputFragment.slideOutAndFinish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored. The code to match is the account
        // header's count.
        if (requestCode != this.model.record.header.count) return;

        switch (resultCode) {
            case RESULT_OK:
                VerifyParams verifyParams = (VerifyParams) data.getSerializableExtra("RESULT_KEY_DATA");
                // A RESULT_OK without VerifyParams under RESULT_KEY_DATA returns without sending
                // anything.
                if (verifyParams == null) return;

                ProgressDialogFragment.postProgress(false, this, 15);

                // The amount comes from the model, not the fragment. It was stored there in
                // onAuthError before the other screen opened.
                int chargeAmount = this.model.chargeAmount;
                CreditCardChargeFlow.ChargeCallback callback = new NoOpChargeListener();

                CreditCardChargeFlow.ChargeState state = new CreditCardChargeFlow.ChargeState();
                state.chargeRef = new WeakReference<>(this);
                state.listener = callback;
                CreditCardChargeFlow.ChargeRequestData chargeParams = state.params;
                // The charge state carries the amount in requestCode, enabled set to false, and
                // the model's authToken to the verify callback through ThreeDsStateCallback.
                chargeParams.requestCode = chargeAmount;
                chargeParams.enabled = false;
                chargeParams.authToken = this.model.authToken;

                AccountHistory.AccountRecord model = this.model.record;
                ExtendedRecord account = model.header;
                String pareq = verifyParams.pareq;
                String md = verifyParams.md;
                ChargeSetting chargeSetting = ChargeSetting.SERVICE_CREDIT_CARD_CHARGE;

                CreditCardChargeFlow.ThreeDsStateCallback stateHolder = new CreditCardChargeFlow.ThreeDsStateCallback(state);
                ThreeDsChargeFlow.VerifyCallback verifyCallback = new ThreeDsChargeFlow.VerifyCallback(this, stateHolder);

                // The verify request combines the account header's name and label with the pareq
                // and md returned in VerifyParams.
                ChargeCall3dsVerifyRequestBean requestBean = new ChargeCall3dsVerifyRequestBean(this, account.name, account.label, chargeSetting, pareq, md);

                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting on the default serial executor.
                new ApiAsyncTask<>(this, requestBean, new ApiTransformer<>(), new ChargeCall3dsVerifyResultBean(), verifyCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;

            case RESULT_CANCELED:
                // Cancel closes any progress dialog and re-enables the button so the user can try
                // again. Other result codes match no case and do nothing.
                ProgressDialogFragment.dismissIfShowing(this);
                enableInput(this);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CrashlyticsAspect.logJoinPoint(SignatureFactory.makeJP(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_credit_card_charge);

        AccountHistory.AccountRecord model;
        // Fresh launch: only the AccountRecord comes from the intent. Recreation: the whole
        // AccountHistory returns, including chargeAmount and authToken.
        if (savedInstanceState == null) {
            this.model = new AccountHistory();

            model = (AccountHistory.AccountRecord) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model.record = model;
        } else {
            AccountHistory historyModel = (AccountHistory) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
            this.model = historyModel;

            model = this.model.record;
        }

        ChargeRequest chargeRequest = new ChargeRequest(null);
        ExtendedRecord subModel = model.header;
        AppPrefs prefs = AppPrefs.getInstance(getApplicationContext());
        // The preset amount shown in the input comes from the CHARGE_AMOUNT preference, not from
        // the intent.
        int amount = ((Integer) AppPrefs.PrefKey.CHARGE_AMOUNT.getManipulator().read(prefs)).intValue();
        chargeRequest.type = ChargeRequest.ChargeType.SERVICE_CREDIT_CARD_CHARGE;

        // a password is only requested when 3-D Secure is not used
        ValidationConfig validationConfig = model.use3ds ? null : new ValidationConfig();
        // Without 3-D Secure, the password must be 4 to 12 characters of type PASSWORD_USER_REGIST
        // and may not be empty. With 3-D Secure, validation stays null and passwordNotRequired is
        // true.
        if (validationConfig != null) {
            validationConfig.setValidateType(ValidateType.PASSWORD_USER_REGIST);
            validationConfig.setMaxLength(12);
            validationConfig.setMinLength(4);
            validationConfig.setNullable(false);
        }

        chargeRequest.validation = validationConfig;
        chargeRequest.passwordNotRequired = model.use3ds;
        chargeRequest.edyNo = subModel.label;
        // message holds the text form of model.limit. The 100 only sets the builder's initial
        // capacity.
        chargeRequest.message = new StringBuilder(100).append(model.limit).toString();
        chargeRequest.amount = amount;
        chargeRequest.serviceName = model.description;
        chargeRequest.edyBalance = subModel.priority;
        // The header's long startTime and endTime are narrowed to int by cast, which keeps only
        // their low 32 bits.
        chargeRequest.onceLimit = (int) subModel.startTime;
        chargeRequest.balanceLimit = (int) subModel.endTime;
        chargeRequest.points = model.limit;

        // The input fragment is shown first, and the beginner limit warning is then shown over it.
        ChargeInputFragment.show(this, chargeRequest);
        DialogParams dialogParams = new DialogParams();
        DialogParams prms = dialogParams;
        CreditCardCharge creditCardCharge = this;
        AccountHistory accountHistory = this.model;
        AccountHistory.AccountRecord accountRecord = accountHistory.record;
        long heldMillis = accountRecord.header.startTime;
        int serviceCode = accountRecord.header.priority;
        long endTime = accountRecord.header.endTime;
        // FelicaHelper derives the timeout from the header's priority, endTime and startTime plus
        // the record's option. The warning receives that timeout with the record's notice and
        // startTime.
        long timeoutMillis = FelicaHelper.calculateTimeout(serviceCode, endTime, heldMillis, accountRecord.option);
        ChargeErrorDialogs.showBeginnerLimitWarning(prms, creditCardCharge, accountRecord.notice, heldMillis, timeoutMillis);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Unregistered on every pause so the SDK only holds this activity while it is resumed.
        AnalyticsSdk.instance.unregisterActivity();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsSdk.instance.registerActivity(this);
        // A pageview event is logged on every resume, including each return from another screen.
        AnalyticsSdk.instance.logEvent(new CustomEvent("pageview").addAttribute("screenname", "start-sabikurecharge"));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(SAVED_KEY_MODEL, this.model);
    }

    @Override
    public final void onSlideOutEnd() {
        // The exit animation is turned off because the fragment has already slid out before this
        // point.
        overridePendingTransition(0, 0);
        super.finish();
    }

    public static final InvocationTarget onCreateJoinPoint;

    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    static {
        // The onCreate descriptor is built once, when the class loads, and reused by every
        // onCreate.
        SignatureFactory signatureFactory = new SignatureFactory(CreditCardCharge.class, "CreditCardCharge.java");
        onCreateJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.CreditCardCharge", "android.os.Bundle", "savedInstanceState", "void"));
    }

    @Override
    public final void onAuthError(FragmentActivity activity) {
        // The account's label is handed to TopPage as the pending number before the check starts.
        AccountHistory.AccountRecord model = this.model.record;
        String pendingEdyNo = model.header.label;
        TopPage.setPendingEdyNo(pendingEdyNo);
        // The amount currently in the fragment is kept in the model. onActivityResult later
        // charges this value.
        int chargeAmount = ChargeInputFragment.find(getSupportFragmentManager()).getChargeAmount();
        this.model.chargeAmount = chargeAmount;
        ChargeInputFragment inputFragment = ChargeInputFragment.find(getSupportFragmentManager());
        // The button stays disabled until an end path of the flow calls enableInput.
        inputFragment.updateChargeButton(false);
        ExtendedRecord account = this.model.record.header;
        ChargeFlowListener flowListener = new ChargeFlowListener();
        FssResultListener fssListener = new FssResultListener();
        TransactionCheckCallback checkCallback = new TransactionCheckCallback(this, flowListener, fssListener);
        // The check uses the account's label and name. Its outcome reaches ChargeFlowListener and
        // FssResultListener through TransactionCheckCallback.
        ErrorNotifier.checkTransaction(this, checkCallback, account.label, account.name);
    }

    @Override
    public final void onAuthCancelled(FragmentActivity activity) {
        // ignore
    }

    // Inner classes

    public static final class ReturnToTopDialogListener implements SerializableDialogButtonClickListener {

        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Opens the top page with default transition parameters and mode false, then finishes
            // the activity that showed the dialog.
            TopPageParams.TopPageTransition params = new TopPageParams.TopPageTransition();
            boolean mode = false;
            TopPage.startTopPage(activity, params, mode);

            activity.finish();
        }

    }

    public static final class ShowErrorDialogListener implements SerializableDialogButtonClickListener {
        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Opens the URL read from a string resource through UrlLauncher, passing null as the
            // third argument.
            UrlLauncher.openUrlWithDialog(activity, activity.getString(2131756527), null);
        }
    }

    /**
     * Reports the transaction check to the UI. onStart shows a retry progress dialog, and
     * onProgress updates it. onSuccess, onCompleted, onError and onCancel each dismiss it before
     * showing their own result.
     */
    public static final class FssResultListener implements BalanceScreen {

        @Override
        public final void onStart(FragmentActivity activity) {
            ConfirmDialogParams dialogParams = new ConfirmDialogParams();
            ErrorHandler.setRetryProgress(dialogParams, activity.getApplicationContext());
            ProgressDialogFragment.show(activity, dialogParams);
        }

        @Override
        public final void onFinish(FragmentActivity activity) {
            // UI操作可であることを通知
            enableInput((CreditCardCharge) activity);
        }

        @Override
        public final void onSuccess(FragmentActivity activity, FssGetFssResultResultBean resultBean) {
            ProgressDialogFragment.dismissIfShowing(activity);

            final CloseDialogListener listener = new CloseDialogListener();
            // DucErrorHandler decides what to show from the result bean. CloseDialogListener
            // re-enables input when that dialog is dismissed.
            DucErrorHandler.handle(activity, resultBean, listener);
        }

        @Override
        public final void onProgress(FragmentActivity activity, int progress) {
            ProgressDialogFragment.postProgress(false, activity, progress);
        }

        @Override
        public final void onCompleted(FragmentActivity activity, FssGetFssResultResultBean resultBean) {
            ProgressDialogFragment.dismissIfShowing(activity);

            DialogParams dialogParams = new DialogParams();
            dialogParams.message = activity.getString(R.string.message_unknown_exception_happened);

            dialogParams.positiveLabel = activity.getString(R.string.label_next);

            // The balance in the result is handed to RecoveryBalanceAction.
            final long balanceAfterTransaction = resultBean.getBalance();

            RecoveryBalanceAction action = new RecoveryBalanceAction(balanceAfterTransaction);

            dialogParams.dismissListener = action;
            // The same action is attached to dismissal and to the positive button, so closing the
            // dialog either way runs it.
            dialogParams.positiveListener = new DialogClickAdapter(action);

            StandardAlertDialogFragment.showDialog(activity, dialogParams);
        }

        @Override
        public final void onError(FragmentActivity activity, TransactionState transactionState) {
            ProgressDialogFragment.dismissIfShowing(activity);

            Context context = activity.getApplicationContext();
            DialogParams dialogParams = new DialogParams();

            // onError and onCancel build the same exception dialog from the transaction state with
            // INTERNAL storage mode. Dismissing it re-enables input.
            ErrorHandler.setExceptionDialog(dialogParams, transactionState, context, ClientFactory.StorageMode.INTERNAL);
            CloseDialogListener closeDialogListener = new CloseDialogListener();
            dialogParams.dismissListener = closeDialogListener;
            StandardAlertDialogFragment.showDialog(activity, dialogParams);
        }

        @Override
        public final void onCancel(FragmentActivity activity, TransactionState transactionState) {
            ProgressDialogFragment.dismissIfShowing(activity);

            Context context = activity.getApplicationContext();
            DialogParams dialogParams = new DialogParams();

            ErrorHandler.setExceptionDialog(dialogParams, transactionState, context, ClientFactory.StorageMode.INTERNAL);
            final CloseDialogListener closeDialogListener = new CloseDialogListener();
            dialogParams.dismissListener = closeDialogListener;
            StandardAlertDialogFragment.showDialog(activity, dialogParams);
        }
    }

    public static final class ChargeFlowListener implements ChargeDialogListener {

        @Override
        public final void onCheckStarted(FragmentActivity activity) {
            // Shows the support dialog when the check begins.
            ChargeErrorDialogs.showSupportDialog(activity);
        }

        @Override
        public final void onStatusFailed(FragmentActivity activity) {
            // Authentication starts here. The amount and password are read fresh from the
            // fragment, and the charge state carries the amount in requestCode with enabled set to
            // false.
            CreditCardCharge creditCardCharge = (CreditCardCharge)activity;

            ChargeInputFragment chargeInputFragment = ChargeInputFragment.find(activity.getSupportFragmentManager());
            int chargeAmount = chargeInputFragment.getChargeAmount();
            String passwordText = chargeInputFragment.getPasswordText();

            CreditCardCharge.NoOpChargeListener callback = new CreditCardCharge.NoOpChargeListener();

            AccountHistory.AccountRecord model = creditCardCharge.model.record;
            ExtendedRecord account = model.header;

            CreditCardChargeFlow.ChargeState state = new CreditCardChargeFlow.ChargeState();
            state.chargeRef = new WeakReference<>(creditCardCharge);
            state.listener = callback;
            CreditCardChargeFlow.ChargeRequestData chargeParams = state.params;
            chargeParams.requestCode = chargeAmount;
            chargeParams.enabled = false;

            boolean use3Ds = model.use3ds;
            // With 3-D Secure, ThreeDsChargeFlow.startAuth gets the amount, the account's
            // priority, its retryCount as text, and the record's option. Without it, the typed
            // password is sent with the account's label and name to member service authentication.
            if (use3Ds) {
                ChargeSetting chargeSetting = ChargeSetting.SERVICE_CREDIT_CARD_CHARGE;

                CreditCardChargeFlow.ThreeDsAuthListener authListener = new CreditCardChargeFlow.ThreeDsAuthListener(state, callback);
                ThreeDsChargeFlow.startAuth(creditCardCharge, authListener, chargeAmount, use3Ds, account.priority, String.valueOf(account.retryCount), chargeSetting, account, model.option, null);
            } else {
                MemberServiceRequests.authenticateMemberService(creditCardCharge, new CreditCardChargeFlow.MemberAuthCallback(state), account.label, account.name, passwordText);
            }
        }

        @Override
        public final void onErrorDialog(FragmentActivity activity) {
            // When the flow ends in its error dialog, the charge button is made usable again.
            CreditCardCharge.enableInput((CreditCardCharge)activity);
        }
    }

    public static final class CloseDialogListener implements SerializableDialogDismissListener {
        @Override
        public final void onDismiss(FragmentActivity activity, DialogInterface dialog) {
            // The cast requires the dialog to be shown by a CreditCardCharge.
            CreditCardCharge creditCardCharge = (CreditCardCharge)activity;

            // UI操作可であることを通知
            CreditCardCharge.enableInput(creditCardCharge);
        }
    }

    /**
     * Adds no behavior of its own and is used as the charge callback in both onActivityResult and
     * onStatusFailed.
     */
    public static final class NoOpChargeListener implements CreditCardChargeFlow.ChargeCallback {
    }

    @Override
    public final void onFinishInput() {

    }
}
