/*
 * Drives a credit-card charge through chained asynchronous callbacks. The 3-D Secure callbacks
 * write an order id into the shared ChargeSession and call startCharge, whose UucChargeCallback
 * either ends with a dialog or hands off to an FSS uploader reporting to FssCallback. A successful
 * FSS result may chain SetChargeMethodTask, RefreshCardInfoCallback and AutoChargeSetCallback,
 * each ending in the activity's sendChargeCompleteEvent or an error dialog. The request callbacks
 * reach the activity through a WeakReference and return without effect once it is gone, and the
 * session's ChargeParams carries amount, method and order id between the steps.
 */
package app.charge2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.autocharge.AutoChargeFlow;
import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.charge.UrlLauncher;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import params.DialogParams;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;
import app.edy.request.AutoChargeRequester;
import app.edy.request.CardInfoRefresher;
import app.edy.request.UucChargeRequester;
import app.error.DucErrorHandler;
import app.auth.AuthListener;
import app.ltv.LtvTracker;
import app.model2.ExtendedRecord;
import app.model4.TransferRequest;
import app.model4.ChargeRequest;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest.RequestHeader;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartUucChargeRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyCardInformationRefreshScreenRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsVerifyResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartUucChargeResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyCardInformationRefreshScreenResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import payment.ChargeType;
import payment.LtvType;
import payment.model.ChargeLimit;
import payment.model.ChargeSetting;
import review.ReviewPrompt;
import threeds.charge.ThreeDsChargeFlow;

public final class UucChargeFlow {
    // セッションの状態から UUC チャージを開始する
    public static void startCharge(RakutenIdCharge activity, ChargeSession session) {
        // The limit amount and tracking id sent below come from the model, where
        // Auth3dsCallback.onAuthReceived writes them from the 3-D Secure auth response.
        TransferRequest model = activity.chargeModel;
        ExtendedRecord extendedRecord = model.record.header;
        // The header's startTime fills the charge maximum and its endTime the maximum of this
        // ChargeLimit.
        ChargeLimit chargeLimit = new ChargeLimit();
        chargeLimit.setChargeMaximum(extendedRecord.startTime);
        chargeLimit.setMaximum(extendedRecord.endTime);
        // session.state.method must be non-null before this runs, since its idToken, token and
        // raCookie are read below; orderId is set by the 3-D Secure callback just before each call
        // here.
        ChargeRequest method = session.state.method;
        // The callback gets the same session, so the FSS and auto-charge steps that follow read
        // amount and method from it.
        UucChargeCallback callback = new UucChargeCallback(activity, session);
        ChargeParams params = session.state;
        // retryCount goes out as its decimal string, so a count of 2 is sent as "2".
        UucChargeRequester.requestUucCharge(
                activity,
                callback,
                extendedRecord.label,
                extendedRecord.name,
                chargeLimit,
                params.amount,
                params.selected,
                extendedRecord.priority,
                method.idToken,
                method.token,
                method.raCookie,
                String.valueOf(extendedRecord.retryCount),
                model.limitAmount,
                params.orderId,
                model.rrsTrackingId);
    }

    /**
     * Hooks the flow calls on the session's listener; every call in this file comes only after the
     * activity was checked to be alive. onRetryLater receives 30 when FSC starts and 80 when it
     * finishes.
     */
    public interface ChargeListener {
        void onChargeFinished(RakutenIdCharge charge);
        void onRetryLater(FragmentActivity activity, int waitTime);
        void onChargeSuccess(RakutenIdCharge charge);
        void onChargeError(RakutenIdCharge charge);
        void onChargeComplete(RakutenIdCharge charge);
        void onChargeFailed(RakutenIdCharge charge);
        void onChargeCanceled(RakutenIdCharge charge);
        void onDismiss(RakutenIdCharge charge);
    }

    /**
     * State for one charge shared by the 3-D Secure, UUC and FSS callbacks; the activity is held
     * weakly so pending requests don't keep a closed screen alive, and state is final so all steps
     * see one ChargeParams instance.
     */
    public static final class ChargeSession {
        public WeakReference<RakutenIdCharge> charge;
        public ChargeListener listener;
        public final ChargeParams state = new ChargeParams();
    }

    /**
     * Inputs of one charge; amount later travels as requestCode and comes back in
     * sendChargeCompleteEvent, and orderId is overwritten from each 3-D Secure result before
     * startCharge.
     */
    public static final class ChargeParams implements Serializable {
        public int amount;
        public boolean selected;
        public ChargeRequest method;
        public String orderId;
    }

    /**
     * Handles the 3-D Secure auth response. onErrorDialog reports to the listener passed to the
     * constructor, not to session.listener, so the two can be different objects.
     */
    public static final class Auth3dsCallback implements ThreeDsChargeFlow.AuthListener {
        public final ChargeSession session;
        public final ChargeListener listener;

        public Auth3dsCallback(ChargeSession session,
                               RakutenIdCharge.ChargeFlowCallback listener) {
            this.session = session;
            this.listener = listener;
        }

        @Override
        public final void onAuthReceived(ChargeCall3dsAuthResultBean data) {
            // This handler only records values on the model; starting the charge happens in
            // onNoThreeDs or after verification in Verify3dsCallback.
            RakutenIdCharge activity = session.charge.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            activity.chargeModel.limitAmount = data.getLimitChargeAmount();
            activity.chargeModel.rrsTrackingId = data.getRrsTrackingId();
        }

        @Override
        public final void onNoThreeDs(ChargeCall3dsAuthResultBean data) {
            final ChargeSession session = this.session;
            RakutenIdCharge activity = session.charge.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // With no 3-D Secure step needed, the auth result's order id is used directly and the
            // charge starts at once.
            session.state.orderId = data.getOrderId();
            startCharge(activity, session);
        }

        @Override
        public final void onErrorDialog() {
            RakutenIdCharge activity = session.charge.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            listener.onChargeFinished(activity);
        }
    }

    /**
     * Handles the 3-D Secure verify response, which supplies the order id the charge is sent with.
     */
    public static final class Verify3dsCallback implements ThreeDsChargeFlow.VerifyListener {
        public final ChargeSession session;

        public Verify3dsCallback(ChargeSession session) {
            this.session = session;
        }

        @Override
        public final void onVerifyReceived(ChargeCall3dsVerifyResultBean data) {
            final ChargeSession session = this.session;
            RakutenIdCharge activity = session.charge.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            String orderId = data.getOrderId();
            // Replaces any order id left by the auth step, so the charge uses the verified one.
            session.state.orderId = orderId;
            startCharge(activity, session);
        }

        @Override
        public final void onErrorDialog() {
            final ChargeSession session = this.session;

            RakutenIdCharge activity = session.charge.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            session.listener.onChargeFinished(activity);
        }
    }

    /**
     * Receives the result of the UUC charge request sent by startCharge; onStart only casts the
     * request and has no effect.
     */
    public static final class UucChargeCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<FragmentActivity> activityRef;
        public final ChargeSession session;

        public UucChargeCallback(FragmentActivity activity, ChargeSession session) {
            activityRef = new WeakReference<>(activity);
            this.session = session;
        }

        @Override
        public final void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask task) {
            ChargeStartUucChargeRequestBean request = (ChargeStartUucChargeRequestBean)apiRequest;
        }

        @Override
        public final void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ChargeStartUucChargeResultBean response = (ChargeStartUucChargeResultBean)apiResponse;
            ChargeStartUucChargeRequestBean request = (ChargeStartUucChargeRequestBean)apiRequest;

            RakutenIdCharge activity = (RakutenIdCharge) activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // onChargeComplete is called before any dialog is chosen, on each failure that reaches
            // here, so the screen can leave its progress state first.
            session.listener.onChargeComplete(activity);

            String errorCode = response.getErrorInfo().getErrorCode();
            // Two specific error codes get dedicated dialogs; any other code goes to the generic
            // error handler.
            if ("10502012002".equals(errorCode)) {
                Context applicationContext = activity.getApplicationContext();
                DialogParams params = new DialogParams();
                ErrorHandler.setErrorDialog(params, response, applicationContext);
                // The positive button opens a URL through ErrorDialogListener; the negative button
                // gets a label but no listener here.
                params.positiveLabel = applicationContext.getString(2131755432);
                params.positiveListener = new ErrorDialogListener();
                params.negativeLabel = applicationContext.getString(2131755687);
                StandardAlertDialogFragment.showDialog(activity, params);
            } else if ("10700002001".equals(errorCode)) {
                DialogParams params = new DialogParams();
                ExtendedRecord extendedRecord = activity.chargeModel.record.header;
                // The dialog text is built from the card header with the credit-card charge
                // setting.
                ChargeErrorDialogs.fillChargeErrorDialog(params,
                        activity.getApplicationContext(),
                        extendedRecord, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
                StandardAlertDialogFragment.showDialog(activity, params);
            } else {
                ErrorHandler.showErrorWithDialog(activity, response, null, null);
            }
        }

        @Override
        public final void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ChargeStartUucChargeResultBean response = (ChargeStartUucChargeResultBean)apiResponse;
            ChargeStartUucChargeRequestBean request = (ChargeStartUucChargeRequestBean)apiRequest;
            RakutenIdCharge activity = (RakutenIdCharge) activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            String fssServerUrl = response.getFssStartUrl();
            // With no FSS start URL there is nothing to hand off to, so the flow ends here with a
            // dialog instead.
            if (AppUtils.isEmpty(fssServerUrl)) {
                session.listener.onChargeComplete(activity);
                DialogParams params = new DialogParams();
                int chargeLimit = response.getLimitChargeAmount();
                // A limit of 0 or less picks the plain message; a positive limit such as 30000 is
                // formatted into the other string as an Integer.
                String message = (chargeLimit <= 0) ?
                        activity.getString(2131755543) :
                        activity.getString(2131755431, Integer.valueOf(chargeLimit));
                params.message = message;
                params.positiveLabel = activity.getString(2131756174);
                StandardAlertDialogFragment.showDialog(activity, params);
                return;
            }

            String sessionId = response.getFssSessionId();

            // 売買処理共通関連画面（FSS）へ遷移
            Context applicationContext = activity.getApplicationContext();
            // A fresh FssCallback shares the session, so its handlers read the same amount and
            // method this request used.
            FssCallback fssCallback = new FssCallback(session);
            ExtendedRecord extendedRecord = activity.chargeModel.record.header;
            // start() returning false means the uploader did not begin; handleError(null, null)
            // then cancels through the listener and shows the unknown-error dialog.
            if (!ClientFactory.createUploader(
                    applicationContext,
                    fssServerUrl,
                    fssCallback,
                    extendedRecord.name,
                    extendedRecord.label,
                    sessionId).start()) {
                fssCallback.handleError(null, null);
            }
        }
    }

    /**
     * Receives FSS outcomes. It checks the activity with null and isFinishing rather than
     * NfcUtils.isActivityGone, and the not-done, activate, start and cancel cases all go through
     * handleError.
     */
    public static final class FssCallback implements AuthListener {
        public final ChargeSession session;

        public FssCallback(ChargeSession session) {
            this.session = session;
        }

        @Override
        public final void onFssResultSuccess(FssGetFssResultResultBean response) {
            RakutenIdCharge activity = session.charge.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The review prompt and the LTV event are recorded before any follow-up request, so
            // they happen even if a later step fails.
            ReviewPrompt.recordCharge(activity);

            String edyNo = response.getEdyNo();
            ChargeSetting chargeSetting = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
            ChargeParams params = session.state;
            int amount = params.amount;

            LtvTracker.sendLtvEvent(
                    activity, LtvType.CHARGE, edyNo, ChargeType.CHARGE, chargeSetting, amount);

            TransferRequest.TransferRecordData inputs = activity.chargeModel.record;
            ChargeRequest method = params.method;
            // Three outcomes: enabled and verified re-registers the charge method; enabled with a
            // changed charge type goes straight to card-info refresh and auto-charge setting;
            // otherwise the charge completes now with the amount.
            if(inputs.enabled && inputs.verified) {
                ExtendedRecord extendedRecord = inputs.header;
                ChargeSetChargeMethodRequestBean request = new ChargeSetChargeMethodRequestBean(
                        activity.getApplicationContext(),
                        extendedRecord.name,
                        extendedRecord.label,
                        chargeSetting,
                        false);
                request.setIdToken(method.idToken);
                request.setExchangeToken(method.token);
                ChargeListener listener = session.listener;
                // params.amount travels as requestCode and method.raCookie as the order id; later
                // steps pass both on unchanged, and the amount returns in sendChargeCompleteEvent.
                // The task runs on the thread-pool executor rather than the default serial one.
                new SetChargeMethodTask(activity, params.amount, request, new ChargeSetChargeMethodResultBean(), method.raCookie, listener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if(inputs.enabled && AutoChargeFlow.isChargeTypeChanged(activity.getApplicationContext(), chargeSetting)) {
                    ExtendedRecord extendedRecord = inputs.header;
                    String label = extendedRecord.label;
                    String name = extendedRecord.name;
                    String idToken = method.idToken;
                    String exchangeToken = method.token;
                    ChargeListener listener = session.listener;
                    RefreshCardInfoCallback callback = new RefreshCardInfoCallback(
                            activity, params.amount, chargeSetting, idToken, exchangeToken, method.raCookie, listener);
                    CardInfoRefresher.refresh(activity, callback, label, name);
                } else {
                    activity.sendChargeCompleteEvent(params.amount);
                }
            }
        }

        @Override
        public final void onFssResult(FssGetFssResultResultBean response, boolean isDone) {
            // A not-done result is an error whose details come from the FSS response; a done
            // result reports onChargeFailed and shows no dialog here.
            if (!isDone) {
                handleError(null, response);
                return;
            }

            RakutenIdCharge activity = session.charge.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            session.listener.onChargeFailed(activity);
        }

        @Override
        public final void onActivateFailed(TransactionState response) {
            handleError(response, null);
        }

        @Override
        public final void onStartFailed(TransactionState response) {
            handleError(response, null);
        }

        @Override
        public final void onCanceled() {
            handleError(null, null);
        }

        /**
         * Cancels through the listener first, then picks one dialog: a TransactionState wins over
         * an FSS result, and with neither the unknown-error dialog is shown. For example
         * onStartFailed(state) gives the exception dialog, onCanceled the unknown one.
         */
        public final void handleError(TransactionState response, FssGetFssResultResultBean fssResult) {
            RakutenIdCharge activity = session.charge.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            Context context = activity.getApplicationContext();
            session.listener.onChargeCanceled(activity);

            DialogParams params = new DialogParams();
            if (response != null) {
                ErrorHandler.setExceptionDialog(params, response, context, ClientFactory.StorageMode.INTERNAL);
                StandardAlertDialogFragment.showDialog(activity, params);
            } else if(fssResult!=null){
                // DucErrorHandler shows the error from the FSS result itself, so params stays
                // unused on this branch.
                DucErrorHandler.handleError(activity,fssResult, null);
            } else {
                ErrorHandler.setUnknownErrorDialog(params, context, ClientFactory.StorageMode.INTERNAL);
                StandardAlertDialogFragment.showDialog(activity, params);
            }
        }

        @Override
        public final void onFscFinished() {
            RakutenIdCharge activity = session.charge.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            session.listener.onRetryLater(activity, 80);
        }

        @Override
        public final void onFscStarted() {
            RakutenIdCharge activity = session.charge.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            session.listener.onRetryLater(activity, 30);
        }

        @Override
        public final boolean canStart() {
            // Always lets the FSS step start.
            return true;
        }

    }

    /**
     * Registers the charge method after a successful FSS charge. As FssCallback builds it,
     * requestCode holds the charge amount and orderKey the raCookie.
     */
    public static final class SetChargeMethodTask
            extends ApiAsyncTask<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> {
        public final WeakReference<RakutenIdCharge> chargeRef;
        public final int requestCode;
        public final String orderKey;
        public final ChargeListener listener;
        /**
         * The request is kept so onPostExecute can read its header, tokens and charge method type.
         */
        public final ChargeSetChargeMethodRequestBean request2;

        public SetChargeMethodTask(
                RakutenIdCharge activity,
                int requestCode,
                ChargeSetChargeMethodRequestBean request,
                ChargeSetChargeMethodResultBean response,
                String orderId, ChargeListener listener) {
            super(
                    activity.getApplicationContext(),
                    request,
                    new ApiTransformer(),
                    response,
                    null);
            this.chargeRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.orderKey = orderId;
            this.listener = listener;
            this.request2 = request;
        }

        @Override
        public final void onPostExecute(final ChargeSetChargeMethodResultBean response) {
            RakutenIdCharge activity = chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                // 画面が死んでいる場合は何もしない
                return;
            }

            final Context context = activity.getApplicationContext();
            final ChargeSetChargeMethodRequestBean request = request2;
            final ChargeSetting chargeMethodType = request.getChargeMethodType();

            // Marked before the response is checked, so it happens whether or not the call
            // succeeded.
            BankChargeHelper.setCommissionFeeNotified(context);

            // Only when auto charge is on, the app was updated and the call succeeded does the
            // flow refresh card info to re-send auto-charge settings; any other case, including a
            // failed response, completes the charge with the amount.
            if (AutoChargeSettings.isAutoChargeEnabled(context)
                    && AutoChargeSettings.isApplicationUpdated(context) &&
                    response.isSuccess()) {
                RequestHeader header = request.getHeader();
                String label = header.getEdyNo();
                String name = header.getIdm();
                String idToken = request.getIdToken();
                String exchangeToken = request.getExchangeToken();

                RefreshCardInfoCallback callback = new RefreshCardInfoCallback(
                        activity, this.requestCode, chargeMethodType, idToken, exchangeToken, orderKey, listener);
                CardInfoRefresher.refresh(activity, callback, label, name);
            } else {
                activity.sendChargeCompleteEvent(this.requestCode);
            }
        }
    }

    /**
     * Button handler for the first dedicated UUC error dialog: opens a URL taken from string
     * resources through UrlLauncher. It holds no fields.
     */
    public static final class ErrorDialogListener implements SerializableDialogButtonClickListener{

        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            String url = activity.getString(2131756132);
            UrlLauncher.openUrlWithDialog(activity, url, null);
        }
    }

    /**
     * Handles the card-info refresh; on success it re-sends the returned auto-charge values
     * through AutoChargeSetCallback, on failure it turns auto charge off.
     */
    public static final class RefreshCardInfoCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<RakutenIdCharge> chargeRef;
        public final int requestCode;
        public final ChargeSetting chargeMethodType;
        public final String idToken;
        public final String exchangeToken;
        public final String orderId;
        public final ChargeListener listener;

        public RefreshCardInfoCallback(RakutenIdCharge charge, int requestCode, ChargeSetting chargeMethodType, String idToken, String exchangeToken, String orderKey, ChargeListener listener) {
            this.chargeRef = new WeakReference<>(charge);
            this.requestCode = requestCode;
            this.chargeMethodType = chargeMethodType;
            this.idToken = idToken;
            this.exchangeToken = exchangeToken;
            this.orderId = orderKey;
            this.listener = listener;
        }

        @Override
        public final void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask task) {
            EdyCardInformationRefreshScreenRequestBean request = (EdyCardInformationRefreshScreenRequestBean)apiRequest;
        }

        @Override
        public final void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            EdyCardInformationRefreshScreenResultBean response = (EdyCardInformationRefreshScreenResultBean)apiResponse;
            EdyCardInformationRefreshScreenRequestBean request = (EdyCardInformationRefreshScreenRequestBean)apiRequest;

            RakutenIdCharge charge = this.chargeRef.get();
            if (NfcUtils.isActivityGone(charge)) {
                return;
            }

            // The listener hears onChargeError before auto charge is disabled and the error is
            // shown.
            this.listener.onChargeError(charge);

            // Any refresh failure disables auto charge, even though the FSS charge itself already
            // succeeded.
            AutoChargeSettings.setAutoChargeEnabled(context, false);

            ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(response);
            // Non-dialog actions go to ErrorHandler.showError; the dialog case builds an
            // auto-charge dialog whose dismissal calls sendChargeCompleteEvent with requestCode,
            // so the charge still completes once the user closes it.
            if (errorAction != ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ErrorHandler.showError(charge, response, errorAction);
            } else {
                ProgressDialogFragment.dismissIfShowing(charge);
                DialogParams params = new DialogParams();
                AutoChargeFlow.fillErrorDialog(params, context,
                        new ChargeCancelListener(requestCode));
                StandardAlertDialogFragment.showDialog(charge, params);
            }
        }

        @Override
        public final void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            EdyCardInformationRefreshScreenResultBean response = (EdyCardInformationRefreshScreenResultBean)apiResponse;
            EdyCardInformationRefreshScreenRequestBean request = (EdyCardInformationRefreshScreenRequestBean)apiRequest;

            RakutenIdCharge charge = this.chargeRef.get();
            if (NfcUtils.isActivityGone(charge)) {
                return;
            }

            // The three values are saved to prefs through setIfNonZero and then sent unchanged,
            // zeros included, in the set request below.
            int threshold = response.getThreshold();
            int amount = response.getChargeAmount();
            int dailyLimit = response.getLimitAmount();

            AppPrefs prefs = AppPrefs.getInstance(context);
            AutoChargeSettings.setIfNonZero(
                    prefs,
                    AppPrefs.PrefKey.AC_THRESHOLD.getManipulator(),
                    threshold);
            AutoChargeSettings.setIfNonZero(
                    prefs,
                    AppPrefs.PrefKey.AC_AMOUNT.getManipulator(),
                    amount);
            AutoChargeSettings.setIfNonZero(
                    prefs,
                    AppPrefs.PrefKey.AC_DAILY_LIMIT.getManipulator(),
                    dailyLimit);

            RequestHeader header = request.getHeader();
            // The new callback carries the same amount and listener, so a success there completes
            // the charge with this amount.
            AutoChargeSetCallback callback = new AutoChargeSetCallback(charge, requestCode, listener);
            String edyNo = header.getEdyNo();
            String idm = header.getIdm();
            ChargeSetting chargeMethodType = this.chargeMethodType;
            String idToken = this.idToken;
            String exchangeToken = this.exchangeToken;
            String orderId = this.orderId;
            // The order id sent here is the raCookie carried from FssCallback; the null argument
            // is passed as is.
            AutoChargeRequester.setAutoCharge(
                    charge,
                    callback,
                    edyNo,
                    idm,
                    chargeMethodType,
                    threshold,
                    amount,
                    dailyLimit,
                    null,
                    idToken,
                    exchangeToken,
                    orderId);
        }
    }

    /**
     * Dismiss handler that completes the charge with the stored amount; it casts the activity to
     * RakutenIdCharge, so it must only be attached to dialogs shown on that screen.
     */
    public static final class ChargeCancelListener implements SerializableDialogDismissListener {
        public final int requestCode;

        public ChargeCancelListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public final void onDismiss(FragmentActivity activity, DialogInterface dialog) {
            RakutenIdCharge thisAct = (RakutenIdCharge)activity;
            thisAct.sendChargeCompleteEvent(requestCode);
        }
    }

    /**
     * Handles the auto-charge set request: failure reports onDismiss and disables auto charge,
     * success stores the credit-card charge type and completes the charge.
     */
    public static final class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<RakutenIdCharge> chargeRef;
        public final int requestCode;
        public final ChargeListener listener;

        public AutoChargeSetCallback(RakutenIdCharge charge, int requestCode, ChargeListener listener) {
            this.chargeRef = new WeakReference<>(charge);
            this.requestCode = requestCode;
            this.listener = listener;
        }

        @Override
        public final void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask task) {
            AutoChargeSetRequestBean request = (AutoChargeSetRequestBean)apiRequest;
        }

        @Override
        public final void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            AutoChargeSetResultBean response = (AutoChargeSetResultBean)apiResponse;
            AutoChargeSetRequestBean request = (AutoChargeSetRequestBean)apiRequest;
            final RakutenIdCharge activity = this.chargeRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            this.listener.onDismiss(activity);

            // Auto charge is disabled before the error is shown, as on a refresh failure.
            AutoChargeSettings.setAutoChargeEnabled(context, false);

            ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(response);
            if (errorAction != ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ErrorHandler.showError(activity, response, errorAction);
            } else {
                // The progress dialog is dismissed before the error dialog, whose dismissal
                // completes the charge with requestCode.
                ProgressDialogFragment.dismissIfShowing(activity);
                DialogParams params = new DialogParams();
                AutoChargeFlow.fillErrorDialog(params, context, new ChargeCancelListener(requestCode));
                StandardAlertDialogFragment.showDialog(activity, params);
            }
        }

        @Override
        public final void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            AutoChargeSetResultBean response = (AutoChargeSetResultBean)apiResponse;
            AutoChargeSetRequestBean request = (AutoChargeSetRequestBean)apiRequest;

            RakutenIdCharge activity = this.chargeRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // The charge type is saved only after the server accepted the settings;
            // sendChargeCompleteEvent then receives requestCode, which is the charge amount.
            AutoChargeSettings.setChargeType(context, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
            activity.sendChargeCompleteEvent(this.requestCode);
        }
    }
}
