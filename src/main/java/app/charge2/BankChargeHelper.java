/*
 * Runs the bank-charge flow of the BankCharge screen, from the charge-start response to the result
 * display, as a chain of asynchronous callbacks. ChargeStartCallback stores the FSS URL and
 * session ID in a shared ChargeSession and starts an uploader that reports to FssCallback. On a
 * successful FSS result the chain may set the charge method (ChargeMethodTask), refresh card
 * information (CardRefreshCallback), authenticate online (EdyAuthCallback) and register auto
 * charge (AutoChargeCallback), each step starting the next before the charge result is shown.
 * Callbacks that touch the screen skip their work once it is collected, finishing or reported
 * gone, and failures end in an error dialog or screen.
 */
package app.charge2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.autocharge.AutoChargeFlow;
import app.charge.AppPrefs;
import app.charge.AppPrefs.PrefKey;
import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.charge.ErrorHandler.ErrorAction;
import app.charge.NfcUtils;
import app.charge.UrlLauncher;
import app.model4.TransferHistory;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;
import params.DialogParams;
import app.edy.request.AutoChargeRequester;
import app.edy.request.EdyOnlineRequests;
import app.edy.request.CardInfoRefresher;
import app.auth.AuthListener;
import app.ltv.LtvTracker;
import app.model.store.ResponseHolder.ResponseEntry;
import app.model2.ExtendedRecord;
import app.model2.NamedRecord;
import review.ReviewPrompt;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceWithRppStay;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest.RequestHeader;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartBankRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyCardInformationRefreshScreenRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartBankResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyCardInformationRefreshScreenResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;
import payment.ChargeType;
import payment.LtvType;
import payment.model.ChargeSetting;

/**
 * Holds only static members and nested classes; the nested callbacks share state through a
 * ChargeSession object rather than through fields of this class.
 */
public final class BankChargeHelper {
    /**
     * Static, so one counter is shared by every charge session in the process; it counts
     * consecutive charge-start failures with one particular error code and is reset to 0 on a
     * successful charge start and whenever it reaches 3.
     */
    public static int retryCount;

    /**
     * Writes TRUE to the commission-fee notification flag in the app preferences; ChargeMethodTask
     * calls this each time its response arrives for a screen still open, whatever the result.
     */
    public static void setCommissionFeeNotified(Context context) {
        AppPrefs sharedPrefs = AppPrefs.getInstance(context);
        PrefKey.SINKIN_CHARGE_COMMISSION_FEE_NOTIFICATION_FLAG.getManipulator().set(Boolean.TRUE, sharedPrefs);
    }

    /**
     * Fills the caller's DialogParams but does not show them; the caller passes them to
     * StandardAlertDialogFragment.showDialog. The positive button opens RppTransparentActivity for
     * the given record, and the negative button gets a label but no listener.
     */
    public static void showErrorDialog(DialogParams params, BankCharge charge, ExtendedRecord request) {
        params.message = charge.getString(2131755436);
        params.positiveLabel = charge.getString(2131756573);
        params.positiveListener = new RppDialogListener(request);
        params.negativeLabel = charge.getString(2131755312);
    }

    /**
     * Same layout as showErrorDialog, differing only in the message resource. It is used when the
     * charge-start response reports a network error and when an FSS result resolves to
     * ERROR_DIALOG.
     */
    public static void showNetworkErrorDialog(DialogParams params, BankCharge charge, ExtendedRecord request) {
        params.message = charge.getString(2131755435);
        params.positiveLabel = charge.getString(2131756573);
        params.positiveListener = new RppDialogListener(request);
        params.negativeLabel = charge.getString(2131755312);
    }

    /**
     * Carried from ChargeSession into EdyAuthCallback and AutoChargeCallback; it declares no
     * methods and no shown code calls it.
     */
    public interface ChargeCallback {
    }

    /**
     * Last step of the success chain: handles the response to the auto-charge registration that
     * EdyAuthCallback sends.
     */
    public static final class AutoChargeCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * A weak reference does not keep the screen from being garbage-collected; get() returns
         * null once it has been, which is why both handlers test for null before using it.
         */
        public final WeakReference<BankCharge> charge;
        public final int amount;
        public final ChargeCallback callback;

        public AutoChargeCallback(BankCharge charge, int amount, ChargeCallback callback) {
            this.charge = new WeakReference<>(charge);
            this.amount = amount;
            this.callback = callback;
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            AutoChargeSetResultBean result = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
            BankCharge charge = this.charge.get();
            // On success the charge type is stored as BANK_CHARGE and the charge result is shown
            // for the amount the callback was built with.
            if (charge != null && !charge.isFinishing()) {
                AutoChargeSettings.setChargeType(context, ChargeSetting.BANK_CHARGE);
                charge.showChargeResult(this.amount);
            }
        }

        /**
         * Reached if registering auto charge fails after the charge itself has gone through, so
         * the error dialog still leads on to the charge result.
         */
        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            AutoChargeSetResultBean result = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
            BankCharge charge = this.charge.get();
            if (charge != null && !charge.isFinishing()) {
                ProgressDialogFragment.dismissIfShowing(charge);
                // Undoes the enabled flag that CardRefreshCallback set earlier in the chain, so
                // the stored settings do not claim auto charge is on when registration failed.
                AutoChargeSettings.setAutoChargeEnabled(context, false);
                ErrorAction action = ErrorHandler.resolveErrorAction(result);
                // Any action other than ERROR_DIALOG (for example a move to another screen) is
                // handed to ErrorHandler and ends here without showing the charge result.
                if (action != ErrorAction.ERROR_DIALOG) {
                    ErrorHandler.showError(charge, result, action);
                    return;
                }
                ProgressDialogFragment.dismissIfShowing(charge);
                DialogParams params = new DialogParams();
                // The dismiss listener carries the charge amount, so closing the error dialog
                // still calls showChargeResult with that amount.
                AutoChargeFlow.fillErrorDialog(params, context, new ChargeFailureListener(this.amount));
                StandardAlertDialogFragment.showDialog(charge, params);
            }
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
        }
    }

    /**
     * Handles the card-information refresh that follows a successful charge, either directly from
     * FssCallback or after ChargeMethodTask.
     */
    public static final class CardRefreshCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final ChargeSession session;

        public CardRefreshCallback(ChargeSession session) {
            this.session = session;
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            EdyCardInformationRefreshScreenResultBean result = (EdyCardInformationRefreshScreenResultBean) response;
            EdyCardInformationRefreshScreenRequestBean refreshRequest = (EdyCardInformationRefreshScreenRequestBean) request;
            ChargeSession chargeSession = this.session;
            BankCharge charge = chargeSession.charge.get();
            // NfcUtils.isActivityGone decides whether the screen can still be used; when it
            // reports the screen gone, the response is dropped and the chain stops.
            if (!NfcUtils.isActivityGone(charge)) {
                int threshold = result.getThreshold();
                int amount = result.getChargeAmount();
                int limit = result.getLimitAmount();
                AppPrefs sharedPrefs = AppPrefs.getInstance(context);
                // The threshold, charge amount and daily limit from the response each go through
                // setIfNonZero; EdyAuthCallback later reads these three preferences back to build
                // the auto-charge request.
                AutoChargeSettings.setIfNonZero(sharedPrefs, PrefKey.AC_THRESHOLD.getManipulator(), threshold);
                AutoChargeSettings.setIfNonZero(sharedPrefs, PrefKey.AC_AMOUNT.getManipulator(), amount);
                AutoChargeSettings.setIfNonZero(sharedPrefs, PrefKey.AC_DAILY_LIMIT.getManipulator(), limit);
                // Marks auto charge enabled before the online authentication runs; EdyAuthCallback
                // and AutoChargeCallback set it back to false if their step fails.
                AutoChargeSettings.setAutoChargeEnabled(context, true);
                RequestHeader header = refreshRequest.getHeader();
                FssSession fss = chargeSession.fss;
                // Chains to online authentication. The Edy number and IDm come from the refresh
                // request's header, a second IDm comes from the session's FssSession, and the
                // amount and callback are copied into EdyAuthCallback so the last steps do not
                // need the session.
                EdyOnlineRequests.authenticate(charge, new EdyAuthCallback(charge, fss.amount, fss.idm, chargeSession.callback), header.getEdyNo(), header.getIdm(), fss.idm);
            }
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            EdyCardInformationRefreshScreenResultBean result = (EdyCardInformationRefreshScreenResultBean) response;
            EdyCardInformationRefreshScreenRequestBean requestBean = (EdyCardInformationRefreshScreenRequestBean) request;
            ChargeSession chargeSession = this.session;
            BankCharge charge = chargeSession.charge.get();
            if (!NfcUtils.isActivityGone(charge)) {
                ProgressDialogFragment.dismissIfShowing(charge);
                // Unlike the auth and auto-charge failure handlers, this one leaves the
                // auto-charge enabled flag untouched.
                ErrorAction action = ErrorHandler.resolveErrorAction(result);
                if (action != ErrorAction.ERROR_DIALOG) {
                    ErrorHandler.showError(charge, result, action);
                    return;
                }
                ProgressDialogFragment.dismissIfShowing(charge);
                DialogParams params = new DialogParams();
                // The amount comes from the session's FssSession, the same value the success path
                // would pass on.
                AutoChargeFlow.fillErrorDialog(params, context, new ChargeFailureListener(chargeSession.fss.amount));
                StandardAlertDialogFragment.showDialog(charge, params);
            }
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
            EdyCardInformationRefreshScreenRequestBean requestBean = (EdyCardInformationRefreshScreenRequestBean) request;
        }
    }

    /**
     * Every shown caller passes the charge amount, so on dismiss the screen shows the charge
     * result for that amount.
     */
    public static final class ChargeFailureListener implements SerializableDialogDismissListener {
        public final int chargeMethod;

        public ChargeFailureListener(int chargeMethod) {
            this.chargeMethod = chargeMethod;
        }

        /**
         * Casts the activity to BankCharge, so this listener must only be attached to dialogs
         * shown by that screen; another activity type would throw ClassCastException.
         */
        @Override
        public final void onDismiss(FragmentActivity activity, DialogInterface dialog) {
            ((BankCharge) activity).showChargeResult(this.chargeMethod);
        }
    }

    /**
     * Sends the charge-method request on a thread-pool executor (see
     * FssCallback.onFssResultSuccess) and continues the chain in onPostExecute on the main thread.
     */
    public static final class ChargeMethodTask extends ApiAsyncTask<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> {
        public final ChargeSession session;

        public ChargeMethodTask(BankCharge charge, ChargeSession session, ChargeSetChargeMethodRequestBean requestBean, ChargeSetChargeMethodResultBean resultBean) {
            // Uses the application context, so the running request holds no reference to the
            // activity itself; the screen is reached only through the session's weak reference.
            super(charge.getApplicationContext(), requestBean, new ApiTransformer(), resultBean, null);
            this.session = session;
        }

        /**
         * Does not check for an error result: a failed request still shows the charge result, and
         * only the card-information refresh depends on success.
         */
        @Override
        public final void onPostExecute(ChargeSetChargeMethodResultBean result) {
            BankCharge charge = this.session.charge.get();
            if (charge != null && !charge.isFinishing()) {
                // Runs before the result is inspected, so the commission-fee flag is set even when
                // the request failed.
                BankChargeHelper.setCommissionFeeNotified(charge.getApplicationContext());
                TransferHistory.TransferRecord transfer = charge.history.record;
                ExtendedRecord rpp = transfer.header;
                // Reaching here already required cancelable and confirmed, so with a successful
                // result a hidden record still needs the card-information refresh; otherwise the
                // flow ends with the charge result.
                if (transfer.cancelable && result.isSuccess() && transfer.hidden) {
                    CardInfoRefresher.refresh(charge, new CardRefreshCallback(this.session), rpp.label, rpp.name);
                    return;
                }
                ChargeInputFragment.find(charge.getInputFragmentManager());
                charge.showChargeResult(this.session.fss.amount);
            }
        }
    }

    /**
     * Positive-button listener of the dialogs filled by showErrorDialog and
     * showNetworkErrorDialog.
     */
    public static final class RppDialogListener implements SerializableDialogButtonClickListener {
        public final NamedRecord request;

        /**
         * Keeps only the record reference; its name is read when the button is clicked, not when
         * the dialog is built.
         */
        public RppDialogListener(ExtendedRecord request) {
            this.request = request;
        }

        /**
         * Builds a fresh ResponseEntry carrying just the record's name and starts
         * RppTransparentActivity with it.
         */
        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            ResponseEntry holder = new ResponseEntry();
            holder.name = this.request.getName();
            RppTransparentActivity.start(activity, holder);
        }
    }

    /**
     * Handles the response to the bank charge-start request, the first step of the chain.
     */
    public static final class ChargeStartCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final ChargeSession session;

        public ChargeStartCallback(ChargeSession session) {
            this.session = session;
        }

        /**
         * Stores the FSS URL and session ID in the shared session so later steps can use them,
         * then starts the FSS upload.
         */
        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeStartBankResultBean result = (ChargeStartBankResultBean) response;
            ChargeStartBankRequestBean requestBean = (ChargeStartBankRequestBean) request;
            ChargeSession chargeSession = this.session;
            BankCharge charge = chargeSession.charge.get();
            if (!NfcUtils.isActivityGone(charge)) {
                FssSession fss = chargeSession.fss;
                fss.fssUrl = result.getFssUrl();
                fss.fssSessionId = result.getFssSessionId();
                // A successful start clears the failure counter, so the three-failure count in
                // onFailure only spans consecutive failures.
                BankChargeHelper.retryCount = 0;
                Context applicationContext = charge.getApplicationContext();
                ExtendedRecord rpp = charge.history.record.header;
                FssCallback fssCallback = new FssCallback(chargeSession);
                // If the uploader refuses to start, the failure path runs at once with no
                // transaction state and no result, which shows the general error dialog.
                if (!ClientFactory.createUploader(applicationContext, fss.fssUrl, fssCallback, rpp.name, rpp.label, fss.fssSessionId).start()) {
                    fssCallback.handleFailure(null, null);
                }
            }
        }

        /**
         * Special-cases three error codes and network errors with custom dialogs; anything else,
         * including a null result, goes to ErrorHandler.showErrorWithDialog.
         */
        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeStartBankResultBean result = (ChargeStartBankResultBean) response;
            ChargeStartBankRequestBean requestBean = (ChargeStartBankRequestBean) request;
            ChargeSession chargeSession = this.session;
            BankCharge charge = chargeSession.charge.get();
            if (!NfcUtils.isActivityGone(charge)) {
                ProgressDialogFragment.dismissIfShowing(charge);
                // Tells the screen the charge failed before any dialog is chosen, whichever branch
                // follows.
                charge.onChargeFailed();
                // A null result skips all special cases and reaches the generic handler below with
                // null.
                if (result != null) {
                    String errorCode = result.getErrorInfo().getErrorCode();
                    DialogParams params = new DialogParams();
                    boolean shownErrorDialog = false;
                    // The dialog for this code is filled by ChargeErrorDialogs from the transfer
                    // record header and the BANK_CHARGE setting.
                    if ("10700002001".equals(errorCode)) {
                        shownErrorDialog = true;
                        ExtendedRecord rpp = charge.history.record.header;
                        ChargeErrorDialogs.fillChargeErrorDialog(params, charge.getApplicationContext(), rpp, ChargeSetting.BANK_CHARGE);
                    } else if ("18601012001".equals(errorCode)) {
                        shownErrorDialog = true;
                        // every third consecutive failure with this code gets the server error dialog
                        BankChargeHelper.retryCount++;
                        // Example: starting from 0, the first two failures with this code set the
                        // count to 1 and 2 and show ErrorHandler's dialog; the third makes it 3,
                        // resets it to 0 and shows the server error dialog whose positive button
                        // opens a URL.
                        if (BankChargeHelper.retryCount == 3) {
                            BankChargeHelper.retryCount = 0;
                            params.positiveListener = new ErrorDialogListener();
                            ChargeErrorDialogs.fillServerErrorDialog(charge, params, result);
                        } else {
                            ErrorHandler.setErrorDialog(params, result, charge);
                        }
                    } else if ("16102102001".equals(errorCode)) {
                        shownErrorDialog = true;
                        BankChargeHelper.showErrorDialog(params, charge, charge.history.record.header);
                    } else if (result.getCommunicateErrorKind() == ApiRequestExecutor.ErrorKind.NETWORK_ERROR) {
                        shownErrorDialog = true;
                        BankChargeHelper.showNetworkErrorDialog(params, charge, charge.history.record.header);
                    }
                    // Showing and returning are tested separately but under the same flag, so a
                    // dialog that was filled is always shown and ends the handler.
                    if (shownErrorDialog) {
                        StandardAlertDialogFragment.showDialog(charge, params);
                    }
                    if (shownErrorDialog) {
                        return;
                    }
                }
                // Reached for a null result or an unmatched error that is not a network error.
                ErrorHandler.showErrorWithDialog(charge, result, null, null);
            }
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
            ChargeStartBankRequestBean requestBean = (ChargeStartBankRequestBean) request;
        }

        /**
         * Static nested class with no fields, so the dialog can recreate it without an outer
         * instance.
         */
        public static final class ErrorDialogListener implements SerializableDialogButtonClickListener {
            @Override
            public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
                // Opens the URL held in a string resource through UrlLauncher's dialog-backed
                // launcher.
                UrlLauncher.openUrlWithDialog(activity, activity.getString(2131756132), null);
            }
        }
    }

    /**
     * Handles the online-authentication response that CardRefreshCallback requests after storing
     * the auto-charge settings.
     */
    public static final class EdyAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<BankCharge> charge;
        public final int amount;
        public final String idm;
        public final ChargeCallback callback;

        public EdyAuthCallback(BankCharge charge, int amount, String idm, ChargeCallback callback) {
            this.charge = new WeakReference<>(charge);
            this.amount = amount;
            this.idm = idm;
            this.callback = callback;
        }

        /**
         * Copies the Edy number and IDm from the auth request header, reads back the stored
         * threshold, amount and daily limit, and adds the auth token from this response to
         * register auto charge as BANK_CHARGE.
         */
        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            EdyOnlineAuthResultBean result = (EdyOnlineAuthResultBean) response;
            EdyOnlineAuthRequestBean authRequest = (EdyOnlineAuthRequestBean) request;
            BankCharge charge = this.charge.get();
            if (!NfcUtils.isActivityGone(charge)) {
                RequestHeader header = authRequest.getHeader();
                // The IDm passed last is the one from the session's FssSession, kept separate from
                // the header IDm.
                AutoChargeRequester.setAutoCharge(charge, new AutoChargeCallback(charge, this.amount, this.callback), header.getEdyNo(), header.getIdm(), ChargeSetting.BANK_CHARGE, AutoChargeSettings.getAutoChargeThreshold(context), AutoChargeSettings.getAutoChargeAmount(context), AutoChargeSettings.getAutoChargeDailyLimit(context), result.getAuthToken(), null, null, this.idm);
            }
        }

        /**
         * Same failure handling as AutoChargeCallback: clears the auto-charge flag, lets
         * ErrorHandler act for non-dialog actions, or shows an error dialog whose dismissal shows
         * the charge result.
         */
        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            EdyOnlineAuthResultBean result = (EdyOnlineAuthResultBean) response;
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) request;
            BankCharge charge = this.charge.get();
            if (!NfcUtils.isActivityGone(charge)) {
                ProgressDialogFragment.dismissIfShowing(charge);
                AutoChargeSettings.setAutoChargeEnabled(context, false);
                ErrorAction action = ErrorHandler.resolveErrorAction(result);
                if (action != ErrorAction.ERROR_DIALOG) {
                    ErrorHandler.showError(charge, result, action);
                    return;
                }
                ProgressDialogFragment.dismissIfShowing(charge);
                DialogParams params = new DialogParams();
                AutoChargeFlow.fillErrorDialog(params, context, new ChargeFailureListener(this.amount));
                StandardAlertDialogFragment.showDialog(charge, params);
            }
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) request;
        }
    }

    /**
     * Shared, mutable state for one charge attempt; the same instance is passed to
     * ChargeStartCallback, FssCallback, ChargeMethodTask and CardRefreshCallback.
     */
    public static final class ChargeSession {
        /**
         * Set by whoever creates the session; the callbacks dereference it without a null check,
         * so it must be assigned before the first request is started.
         */
        public WeakReference<BankCharge> charge;
        public ChargeCallback callback;
        /**
         * Created with the session and never replaced; ChargeStartCallback fills its URL and
         * session ID, and later steps read its amount, ID token and IDm.
         */
        public final FssSession fss = new FssSession();
    }

    /**
     * Receives the FSS uploader's events and turns them into progress updates, the next request in
     * the chain, or the failure path.
     */
    public static final class FssCallback implements AuthListener {
        public final ChargeSession session;

        public FssCallback(ChargeSession session) {
            this.session = session;
        }

        @Override
        public final void onCanceled() {
            // Cancellation counts as a failure with neither state nor result, which leads to the
            // general error dialog.
            handleFailure(null, null);
        }

        @Override
        public final void onActivateFailed(TransactionState transactionState) {
            handleFailure(transactionState, null);
        }

        @Override
        public final void onStartFailed(TransactionState transactionState) {
            handleFailure(transactionState, null);
        }

        /**
         * Advances the progress dialog to 30 when the transaction starts; onFscFinished raises it
         * to 80.
         */
        @Override
        public final void onFscStarted() {
            ChargeSession chargeSession = this.session;
            BankCharge charge = chargeSession.charge.get();
            if (charge != null && !charge.isFinishing()) {
                ProgressDialogFragment.postProgress(false, charge, 30);
            }
        }

        /**
         * Always lets the transaction begin; this listener applies no start condition.
         */
        @Override
        public final boolean canStart() {
            return true;
        }

        @Override
        public final void onFscFinished() {
            ChargeSession chargeSession = this.session;
            BankCharge charge = chargeSession.charge.get();
            if (charge != null && !charge.isFinishing()) {
                ProgressDialogFragment.postProgress(false, charge, 80);
            }
        }

        /**
         * Records the charge for the review prompt and sends an LTV charge event with the card's
         * Edy number from the result before picking the next step.
         */
        @Override
        public final void onFssResultSuccess(FssGetFssResultResultBean result) {
            ChargeSession chargeSession = this.session;
            BankCharge charge = chargeSession.charge.get();
            if (charge != null && !charge.isFinishing()) {
                TransferHistory.TransferRecord transfer = charge.history.record;
                ExtendedRecord rpp = transfer.header;
                ReviewPrompt.recordCharge(charge);
                String edyNo = result.getEdyNo();
                ChargeSetting setting = ChargeSetting.BANK_CHARGE;
                FssSession fss = chargeSession.fss;
                int amount = fss.amount;
                LtvTracker.sendLtvEvent(charge, LtvType.CHARGE, edyNo, ChargeType.CHARGE, setting, amount);
                // Three outcomes: a cancelable, confirmed record first sets the charge method;
                // otherwise a hidden record refreshes card information; otherwise the charge
                // result is shown now.
                if (transfer.cancelable && transfer.confirmed) {
                    String cardName = rpp.label;
                    String cardType = rpp.name;
                    // The last constructor argument is false, and the ID token comes from the
                    // session; this request runs on the thread-pool executor with no arguments.
                    ChargeSetChargeMethodRequestBean requestBean = new ChargeSetChargeMethodRequestBean(charge, cardType, cardName, setting, false);
                    requestBean.setIdToken(fss.idToken);
                    new ChargeMethodTask(charge, chargeSession, requestBean, new ChargeSetChargeMethodResultBean()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                if (transfer.hidden) {
                    CardInfoRefresher.refresh(charge, new CardRefreshCallback(chargeSession), rpp.label, rpp.name);
                    return;
                }
                charge.showChargeResult(fss.amount);
            }
        }

        /**
         * When processContinue is true, no failure is reported and a non-cancelable dialog is
         * shown instead; when false, the result goes to handleFailure.
         */
        @Override
        public final void onFssResult(FssGetFssResultResultBean result, boolean processContinue) {
            if (processContinue) {
                ChargeSession chargeSession = this.session;
                BankCharge charge = chargeSession.charge.get();
                if (charge != null && !charge.isFinishing()) {
                    ProgressDialogFragment.dismissIfShowing(charge);
                    DialogParams params = new DialogParams();
                    params.title = charge.getString(2131755835);
                    params.positiveLabel = charge.getString(2131755832);
                    params.positiveListener = new BankCharge.ReturnToTopListener();
                    params.negativeLabel = charge.getString(2131755833);
                    params.negativeListener = new BankCharge.HelpDialogListener();
                    params.message = charge.getString(2131755834);
                    // With cancelable false the dialog can only be closed through its buttons,
                    // which either return to the top screen or open help.
                    params.cancelable = false;
                    // showReplacing is used rather than showDialog, so this dialog takes the place
                    // of one already on screen.
                    StandardAlertDialogFragment.showReplacing(charge, params);
                    return;
                }
                return;
            }
            handleFailure(null, result);
        }

        /**
         * Shared failure path for FSS and uploader errors. A non-null transaction state or a null
         * result shows the general error dialog; otherwise the result's resolved error action
         * picks the response.
         */
        public final void handleFailure(TransactionState transaction, FssGetFssResultResultBean result) {
            ChargeSession chargeSession = this.session;
            BankCharge charge = chargeSession.charge.get();
            if (charge != null && !charge.isFinishing()) {
                TransferHistory.TransferRecord transfer = charge.history.record;
                ProgressDialogFragment.dismissIfShowing(charge);
                // Tells the screen the charge failed before choosing a dialog or screen, on every
                // branch that has a live screen.
                charge.onChargeFailed();
                if (transaction != null) {
                    DialogParams params = new DialogParams();
                    BankChargeHelper.showErrorDialog(params, charge, transfer.header);
                    StandardAlertDialogFragment.showDialog(charge, params);
                } else if (result == null) {
                    DialogParams params = new DialogParams();
                    BankChargeHelper.showErrorDialog(params, charge, transfer.header);
                    StandardAlertDialogFragment.showDialog(charge, params);
                } else {
                    // Only reached with a non-null result and no transaction state.
                    ErrorAction action = ErrorHandler.resolveErrorAction(result);
                    switch (action) {
                        case ERROR_DIALOG:
                            DialogParams params = new DialogParams();
                            BankChargeHelper.showNetworkErrorDialog(params, charge, transfer.header);
                            StandardAlertDialogFragment.showDialog(charge, params);
                            return;
                        case MOVE_TO_COMMON_ERROR_SCREEN:
                            ErrorInfo info = result.getErrorInfo();
                            // Prepends a string resource to the server's message before moving to
                            // the common error screen, so that screen shows both.
                            info.setErrorMessage(charge.getString(2131755437) + info.getErrorMessage());
                            ErrorHandler.moveToCommonErrorScreen(charge, result);
                            return;
                        case MOVE_TO_MAINTENANCE_SCREEN:
                            // Starts the maintenance screen class that keeps the RPP context; the
                            // current screen is not finished here.
                            charge.startActivity(new Intent(charge, SystemErrorMaintenanceWithRppStay.class));
                            return;
                        // Any other action leaves the screen without a dialog, after
                        // onChargeFailed has already run.
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Serializable, so it can be stored in a Bundle or a serialized object; every field it holds
     * is an int or a String.
     */
    public static final class FssSession implements Serializable {
        public int amount;
        public String fssUrl;
        public String fssSessionId;
        public String idToken;
        public String idm;
    }
}
