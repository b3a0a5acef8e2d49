/*
 * Runs a credit-card charge as a chain of asynchronous steps on a CreditCardCharge screen. Member
 * authentication yields a token and starts the 3DS step, whose order id starts the charge request.
 * The charge request's FSS URL and session id start an uploader, and a successful FSS result may
 * then set the charge method, refresh card info and set auto charge before opening a completion
 * screen. The steps up to the FSS result share one ChargeState: its ChargeRequestData is filled in
 * order (authToken, then orderId), and each callback checks the weak activity reference first.
 * Later callbacks carry their own copy of the request code, token and reference.
 */
package app.charge2;

import android.content.Context;
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import params.DialogParams;
import model.DeleteConfirmModel;
import app.autocharge.AutoChargeFlow;
import app.model2.ExtendedRecord;
import app.charge.AppPrefs;
import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;
import app.edy.request.AutoChargeRequester;
import app.edy.request.CardInfoRefresher;
import app.error.DucErrorHandler;
import app.auth.AuthListener;
import app.ltv.LtvTracker;
import app.model4.SettingHistory;
import app.model4.AccountHistory;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartCreditCardRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyCardInformationRefreshScreenRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsVerifyResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartCreditCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyCardInformationRefreshScreenResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean;
import jp.belvevio.edyapp.android.view.charge.CreditCardCharge;
import jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteConfirm;
import payment.ChargeType;
import payment.LtvType;
import payment.model.ChargeLimit;
import payment.model.ChargeSetting;
import payment.model.ResultLevel;
import review.ReviewPrompt;
import threeds.charge.ThreeDsChargeFlow;
import threeds.charge.ThreeDsChargeFlow.VerifyListener;

/**
 * クレジットカードチャージの処理フロー。
 */
public final class CreditCardChargeFlow {

    /**
     * Static, so the count is shared by every flow in the process and survives the screen. It is
     * raised only by member-auth failures with one specific error code, and reset to 0 on auth
     * success or when it reaches 3.
     */
    public static int retryCount = 0;

    // -----------------------------------------------------------------------
    // チャージ状態を管理するデータクラス
    // -----------------------------------------------------------------------

    public static final class ChargeState {
        /**
         * Final but mutable: callbacks write authToken and orderId into this one instance, and
         * startCreditCardCharge reads them later, so all steps must be given the same ChargeState.
         */
        public final ChargeRequestData params = new ChargeRequestData();
        /**
         * Passed on to the 3DS listener and the card-refresh and auto-charge callbacks, but never
         * called in this class.
         */
        public ChargeCallback listener;
        /**
         * A weak reference, so a pending network callback does not keep a finished activity alive.
         * Every reader must handle get() returning null.
         */
        public WeakReference<CreditCardCharge> chargeRef;
    }

    // -----------------------------------------------------------------------
    // チャージコールバック
    // -----------------------------------------------------------------------

    public interface ChargeCallback {
    }

    // -----------------------------------------------------------------------
    // 3DS認証リスナー
    // -----------------------------------------------------------------------

    public static final class ThreeDsAuthListener implements ThreeDsChargeFlow.AuthListener {
        public final ChargeState state;
        public final ChargeCallback listener;

        /**
         * Keeps both the shared state and the listener. The listener is a separate argument,
         * although callers here pass state.listener.
         */
        public ThreeDsAuthListener(ChargeState state, ChargeCallback listener) {
            this.state = state;
            this.listener = listener;
        }

        @Override
        public void onAuthReceived(ChargeCall3dsAuthResultBean result) {
        }

        @Override
        public void onNoThreeDs(ChargeCall3dsAuthResultBean result) {
            // A 3DS callback can arrive after the user has left the screen; returning here drops
            // the result with no UI work.
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // When 3DS is skipped, the order id from the auth result must be stored before
            // startCreditCardCharge, which sends params.orderId in the charge request.
            state.params.orderId = result.getOrderId();
            startCreditCardCharge(activity, state);
        }

        @Override
        public void onErrorDialog() {
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Ends the wait state so the user can try again; the error dialog itself comes from
            // the 3DS flow, which calls this method.
            ProgressDialogFragment.dismissIfShowing(activity);
            CreditCardCharge.enableInput(activity);
        }
    }

    // -----------------------------------------------------------------------
    // チャージ開始リクエスト
    // -----------------------------------------------------------------------

    public static void startCreditCardCharge(CreditCardCharge activity, ChargeState state) {
        // Uses the application context so the request and task do not hold the activity; only the
        // state's weak reference points to the screen.
        Context context = activity.getApplicationContext();
        ExtendedRecord record = activity.model.record.header;

        // The limit bean takes its two values from the record header's startTime and endTime
        // fields, as they stand.
        ChargeLimit chargeLimit = new ChargeLimit();
        chargeLimit.setChargeMaximum(record.startTime);
        chargeLimit.setMaximum(record.endTime);
        // The request bean takes the retry count as text, so the int is converted here. The same
        // conversion is used for the 3DS call.
        String retryStr = String.valueOf(record.retryCount);

        // Combines header fields of the record with the shared params. requestCode, enabled and
        // orderId come from the state, so orderId must already be set by a 3DS callback.
        ChargeStartCreditCardRequestBean request = new ChargeStartCreditCardRequestBean(
                context, record.name, record.label,
                state.params.requestCode, record.priority, state.params.enabled,
                chargeLimit, retryStr, state.params.orderId);
        // The token from member authentication; it is null if this runs before
        // MemberAuthCallback.onSuccess has stored it.
        request.setToken(state.params.authToken);

        ApiAsyncTask task = new StartChargeTask(activity.getApplicationContext(), state, request);
        // Runs on the thread pool rather than the default serial executor, so this request is not
        // queued behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    // -----------------------------------------------------------------------
    // StartChargeTask
    // -----------------------------------------------------------------------

    public static final class StartChargeTask extends ApiAsyncTask<ChargeStartCreditCardRequestBean, ChargeStartCreditCardResultBean> {
        public final ChargeState state;

        public StartChargeTask(Context context, ChargeState state, ChargeStartCreditCardRequestBean request) {
            super(context, request, new ApiTransformer(), new ChargeStartCreditCardResultBean(), null);
            this.state = state;
        }

        @Override
        public void onPostExecute(ChargeStartCreditCardResultBean response) {
            CreditCardCharge activity = state.chargeRef.get();
            // Unlike the other callbacks, this one uses NfcUtils.isActivityGone for the
            // gone-or-finishing check.
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // A null response counts as failure and goes to the else branch, where DucErrorHandler
            // receives the null.
            if (response != null && response.isSuccess()) {
                String fssUrl = response.getFssUrl();
                String fssSessionId = response.getFssSessionId();
                Context appContext = activity.getApplicationContext();
                ExtendedRecord record = activity.model.record.header;

                FssSessionCallback callback = new FssSessionCallback(state);
                // If the uploader refuses to start, the callback is finished by hand with no error
                // and no result. finishWithResult then shows the unknown-error dialog, so the user
                // is never left at the progress dialog.
                if (!ClientFactory.createUploader(
                        appContext, fssUrl, callback,
                        record.name, record.label, fssSessionId).start()) {
                    callback.finishWithResult(null, null);
                }
            } else {
                // Both failure paths first leave the wait state, so input is usable behind
                // whichever dialog follows.
                ProgressDialogFragment.dismissIfShowing(activity);
                CreditCardCharge.enableInput(activity);

                // One specific server error code gets the charge-error dialog built from the
                // record with ChargeSetting.NONE. Every other failure, including a null response,
                // goes to DucErrorHandler.
                if (response != null && "10700002001".equals(response.getErrorInfo().getErrorCode())) {
                    DialogParams posDialog = new DialogParams();
                    ExtendedRecord record = activity.model.record.header;
                    ChargeErrorDialogs.fillChargeErrorDialog(
                            posDialog, activity.getApplicationContext(), record, ChargeSetting.NONE);
                    StandardAlertDialogFragment.showDialog(activity, posDialog);
                } else {
                    DucErrorHandler.handle(activity, response, null);
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // FSS セッションコールバック
    // -----------------------------------------------------------------------

    public static final class FssSessionCallback implements AuthListener {
        /**
         * Receives the uploader's lifecycle events. It drives the progress dialog and either
         * continues the flow after success or ends it with an error dialog.
         */
        public final ChargeState state;

        public FssSessionCallback(ChargeState state) {
            this.state = state;
        }

        @Override
        public void onCanceled() {
            // A cancel is treated like an unexplained failure: with both arguments null,
            // finishWithResult shows the unknown-error dialog.
            finishWithResult(null, null);
        }

        @Override
        public void onActivateFailed(TransactionState error) {
            finishWithResult(error, null);
        }

        @Override
        public void onStartFailed(TransactionState error) {
            finishWithResult(error, null);
        }

        /**
         * Common end of every failed FSS path. It leaves the wait state, then picks a dialog by
         * priority: a transaction error first, then a server result, otherwise the unknown-error
         * dialog. For example, (null, result) goes to DucErrorHandler, and (null, null) gets the
         * unknown-error dialog.
         */
        public void finishWithResult(TransactionState error, FssGetFssResultResultBean result) {
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Context context = activity.getApplicationContext();
            ProgressDialogFragment.dismissIfShowing(activity);
            CreditCardCharge.enableInput(activity);

            DialogParams dialog = new DialogParams();
            // A non-null error wins even if a result is also given; the result is then ignored.
            if (error != null) {
                ErrorHandler.setExceptionDialog(dialog, error, context, ClientFactory.StorageMode.INTERNAL);
                StandardAlertDialogFragment.showDialog(activity, dialog);
            } else if (result != null) {
                DucErrorHandler.handle(activity, result, null);
            } else {
                ErrorHandler.setUnknownErrorDialog(dialog, context, ClientFactory.StorageMode.INTERNAL);
                StandardAlertDialogFragment.showDialog(activity, dialog);
            }
        }

        @Override
        public boolean canStart() {
            // Lets the uploader start unconditionally; no state is checked here.
            return true;
        }

        @Override
        public void onFscStarted() {
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The progress values 30 and 80 mark the start and end of the FSC phase on the
            // progress dialog.
            ProgressDialogFragment.postProgress(false, activity, 30);
        }

        @Override
        public void onFscFinished() {
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ProgressDialogFragment.postProgress(false, activity, 80);
        }

        @Override
        public void onFssResultSuccess(FssGetFssResultResultBean response) {
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The field already has type ChargeState; cs and state refer to the same object.
            ChargeState cs = (ChargeState) state;
            AccountHistory.AccountRecord accountRecord = activity.model.record;

            // Runs before the LTV event and the follow-up branch, so every successful charge is
            // recorded for the review prompt whichever path follows.
            ReviewPrompt.recordCharge(activity);

            // ltv送信
            LtvTracker.sendLtvEvent(
                    activity, LtvType.CHARGE, response.getEdyNo(),
                    ChargeType.CHARGE, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE,
                    state.params.requestCode);

            // チャージ手段設定
            if (accountRecord.chargeMethodRegistered && accountRecord.needsChargeMethodSet) {
                // Only the first true condition runs. First: the charge method is registered and
                // still needs setting, so it is sent before anything else. Second: it is
                // registered and the saved charge type differs from credit card, so card info is
                // refreshed, which leads to auto-charge setup. Otherwise the flow goes straight to
                // the completion screen.
                ExtendedRecord record = accountRecord.header;
                ChargeSetChargeMethodRequestBean request = new ChargeSetChargeMethodRequestBean(
                        activity.getApplicationContext(), record.name, record.label,
                        ChargeSetting.SERVICE_CREDIT_CARD_CHARGE, false);
                // SetChargeMethodTask itself may go on to a card-info refresh, so both branches
                // can end in RefreshCardInfoCallback.
                ApiAsyncTask task = new SetChargeMethodTask(
                        activity, cs, request, new ChargeSetChargeMethodResultBean());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (accountRecord.chargeMethodRegistered
                    && AutoChargeFlow.isChargeTypeChanged(activity.getApplicationContext(),
                    ChargeSetting.SERVICE_CREDIT_CARD_CHARGE)) {
                ExtendedRecord record = accountRecord.header;
                // The refresh callback gets copies of the request code and token plus its own weak
                // reference. From here on the shared ChargeState is no longer used.
                CardInfoRefresher.refresh(activity,
                        new RefreshCardInfoCallback(activity, cs.params.requestCode, cs.params.authToken, state.listener),
                        record.label, record.name);
            } else {
                CreditCardChargeFlow.navigateAfterCharge(activity, cs.params.requestCode);
            }
        }

        @Override
        public void onFssResult(FssGetFssResultResultBean result, boolean isError) {
            // In the error case the progress dialog is closed but input is not re-enabled; the
            // user leaves through one of the two dialog buttons instead.
            if (isError) {
                CreditCardCharge activity = state.chargeRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                ProgressDialogFragment.dismissIfShowing(activity);

                DialogParams dialog = new DialogParams();
                // Title, button labels and message come from fixed string resources.
                dialog.title = activity.getString(2131755835);
                dialog.positiveLabel = activity.getString(2131755832);
                dialog.positiveListener = new CreditCardCharge.ReturnToTopDialogListener();
                dialog.negativeLabel = activity.getString(2131755833);
                dialog.negativeListener = new CreditCardCharge.ShowErrorDialogListener();
                dialog.message = activity.getString(2131755834);
                // Not cancelable, so the dialog can only be closed through the return-to-top or
                // show-error button.
                dialog.cancelable = false;
                // Replaces a dialog already on screen rather than stacking a second one.
                StandardAlertDialogFragment.showReplacing(activity, dialog);
            } else {
                // A non-error result that reaches this callback is still handled as a failure:
                // finishWithResult passes it to DucErrorHandler.
                finishWithResult(null, result);
            }
        }
    }

    // -----------------------------------------------------------------------
    // クレジットカードチャージ完了後の画面遷移を担当する
    // WARNが返った場合はチャージ完了画面へ遷移する。
    // -----------------------------------------------------------------------

    public static void navigateAfterCharge(CreditCardCharge activity, int requestCode) {
        // WARN opens CreditCardChargeComplete with a built transition parameter; every other
        // result level goes through NavigationHelper with only the request code and the header
        // label and name.
        if (activity.model.record.resultLevel.equals(ResultLevel.WARN)) {
            AccountHistory.AccountRecord accountRecord = activity.model.record;
            // Copies the request code, limit, amount and header from the account record into a
            // SettingRecord, which is sent as the "TRANSITION_PARAMETER" extra.
            SettingHistory.SettingRecord transitionParameter = new SettingHistory.SettingRecord();
            transitionParameter.requestCode = requestCode;
            transitionParameter.chargeLimit = accountRecord.chargeLimit;
            transitionParameter.chargeAmount = accountRecord.chargeAmount;
            transitionParameter.header = accountRecord.header;
            ExtendedRecord record = accountRecord.header;
            Intent intent = new Intent(activity, CreditCardChargeComplete.class);
            intent.putExtra("TRANSITION_PARAMETER", transitionParameter);
            // The header's count field is used as the activity request code, so onActivityResult
            // on the charge screen sees that value.
            activity.startActivityForResult(intent, record.count);
        } else {
            ExtendedRecord record = activity.model.record.header;
            NavigationHelper.startChargeCompleteTaA(activity, requestCode, record.label, record.name);
        }
    }

    // -----------------------------------------------------------------------
    // チャージ手段設定
    // -----------------------------------------------------------------------

    public static final class SetChargeMethodTask extends ApiAsyncTask<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> {
        public final ChargeState state;

        public SetChargeMethodTask(CreditCardCharge activity, ChargeState state,
                            ChargeSetChargeMethodRequestBean request, ChargeSetChargeMethodResultBean response) {
            super(activity.getApplicationContext(), request, new ApiTransformer(), response, null);
            this.state = state;
        }

        @Override
        public void onPostExecute(ChargeSetChargeMethodResultBean response) {
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            Context context = activity.getApplicationContext();
            // Runs before the response is checked, so the commission-fee flag is set even when the
            // charge-method request failed.
            BankChargeHelper.setCommissionFeeNotified(activity.getApplicationContext());

            // The Edy number and IDm for the refresh are taken from the sent request's header, not
            // from the activity model.
            jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest.RequestHeader header = ((ChargeSetChargeMethodRequestBean) request).getHeader();
            // All three conditions must hold to go on to the refresh; a failed or null response
            // still goes to the completion screen, so a charge-method failure never blocks
            // completion.
            if (AutoChargeSettings.isAutoChargeEnabled(context)
                    && AutoChargeSettings.isApplicationUpdated(context)
                    && response != null && response.isSuccess()) {
                CardInfoRefresher.refresh(activity,
                        new RefreshCardInfoCallback(activity, state.params.requestCode, state.params.authToken, state.listener),
                        header.getEdyNo(), header.getIdm());
            } else {
                CreditCardChargeFlow.navigateAfterCharge(activity, state.params.requestCode);
            }
        }
    }

    // -----------------------------------------------------------------------
    // edyカード情報更新コールバック
    // -----------------------------------------------------------------------

    public static final class RefreshCardInfoCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final ChargeCallback listener;
        /**
         * Holds its own weak reference because it is built without a ChargeState; the activity
         * passed in is wrapped right away.
         */
        public final WeakReference<CreditCardCharge> chargeRef;
        public final int requestCode;
        public final String authToken;

        public RefreshCardInfoCallback(CreditCardCharge activity, int requestCode, String authToken, ChargeCallback listener) {
            // Built from the activity given to the constructor; when that activity later finishes,
            // get() returns null and the callbacks return early.
            this.chargeRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.authToken = authToken;
            this.listener = listener;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            EdyCardInformationRefreshScreenRequestBean refreshRequest = (EdyCardInformationRefreshScreenRequestBean) request;
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            EdyCardInformationRefreshScreenResultBean refreshResponse = (EdyCardInformationRefreshScreenResultBean) response;
            EdyCardInformationRefreshScreenRequestBean refreshRequest = (EdyCardInformationRefreshScreenRequestBean) request;
            CreditCardCharge activity = chargeRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            ProgressDialogFragment.dismissIfShowing(activity);

            // A failed refresh turns auto charge off in the settings before any dialog is shown.
            AutoChargeSettings.setAutoChargeEnabled(context, false);

            // ERROR_DIALOG gets a dialog whose dismissal still continues to the completion screen
            // through RetryDialogListener; other actions are left to ErrorHandler.showError and do
            // not navigate from here.
            ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(refreshResponse);
            if (errorAction == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ProgressDialogFragment.dismissIfShowing(activity);
                DialogParams dialog = new DialogParams();
                AutoChargeFlow.fillErrorDialog(dialog, context, new RetryDialogListener(requestCode));
                StandardAlertDialogFragment.showDialog(activity, dialog);
            } else {
                ErrorHandler.showError(activity, refreshResponse, errorAction);
            }
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            EdyCardInformationRefreshScreenResultBean refreshResponse = (EdyCardInformationRefreshScreenResultBean) response;
            EdyCardInformationRefreshScreenRequestBean refreshRequest = (EdyCardInformationRefreshScreenRequestBean) request;
            CreditCardCharge activity = chargeRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // The server's current auto-charge threshold, amount and daily limit; they are both
            // saved locally and sent back in the auto-charge request.
            int threshold = refreshResponse.getThreshold();
            int chargeAmount = refreshResponse.getChargeAmount();
            int dailyLimit = refreshResponse.getLimitAmount();

            AppPrefs prefs = AppPrefs.getInstance(context);
            // Each value is passed through setIfNonZero separately, while the auto-charge request
            // below gets the raw values, zeros included.
            AutoChargeSettings.setIfNonZero(prefs, AppPrefs.PrefKey.AC_THRESHOLD.getManipulator(), threshold);
            AutoChargeSettings.setIfNonZero(prefs, AppPrefs.PrefKey.AC_AMOUNT.getManipulator(), chargeAmount);
            AutoChargeSettings.setIfNonZero(prefs, AppPrefs.PrefKey.AC_DAILY_LIMIT.getManipulator(), dailyLimit);

            jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest.RequestHeader header = refreshRequest.getHeader();
            // Sends the refreshed values, the member auth token and three empty trailing strings.
            // AutoChargeSetCallback then finishes with the completion screen on success or an
            // error dialog on failure.
            AutoChargeRequester.setAutoCharge(activity,
                    new AutoChargeSetCallback(activity, requestCode, listener),
                    header.getEdyNo(), header.getIdm(), ChargeSetting.SERVICE_CREDIT_CARD_CHARGE,
                    threshold, chargeAmount, dailyLimit, authToken, "", "", "");
        }
    }

    // -----------------------------------------------------------------------
    // エラーダイアログを閉じた後に画面遷移するリスナー
    // -----------------------------------------------------------------------

    public static final class RetryDialogListener implements SerializableDialogDismissListener {
        public final int requestCode;

        /**
         * Only the request code is kept, so the listener can be serialized with the dialog.
         */
        public RetryDialogListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onDismiss(FragmentActivity fragmentActivity, DialogInterface dialog) {
            // The cast requires the dialog to be shown on a CreditCardCharge. Dismissing the
            // dialog for a failed refresh or auto-charge setup still completes the flow on the
            // completion screen.
            CreditCardChargeFlow.navigateAfterCharge((CreditCardCharge) fragmentActivity, requestCode);
        }
    }

    // -----------------------------------------------------------------------
    // オートチャージ設定コールバック
    // -----------------------------------------------------------------------

    public static final class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final ChargeCallback listener;
        public final WeakReference<CreditCardCharge> chargeRef;
        public final int requestCode;

        public AutoChargeSetCallback(CreditCardCharge activity, int requestCode, ChargeCallback listener) {
            this.chargeRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.listener = listener;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            AutoChargeSetRequestBean autoChargeSetRequest = (AutoChargeSetRequestBean) request;
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            AutoChargeSetResultBean autoChargeSetResponse = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBean autoChargeSetRequest = (AutoChargeSetRequestBean) request;
            CreditCardCharge activity = chargeRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            ProgressDialogFragment.dismissIfShowing(activity);
            // As in the refresh failure, a failed auto-charge setup turns auto charge off before
            // the error is shown.
            AutoChargeSettings.setAutoChargeEnabled(context, false);
            ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(autoChargeSetResponse);
            if (errorAction == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ProgressDialogFragment.dismissIfShowing(activity);
                DialogParams dialog = new DialogParams();
                // Shares the dialog and RetryDialogListener with the refresh failure, so both
                // failures lead to the same completion screen after dismissal.
                AutoChargeFlow.fillErrorDialog(dialog, context, new RetryDialogListener(requestCode));
                StandardAlertDialogFragment.showDialog(activity, dialog);
            } else {
                ErrorHandler.showError(activity, autoChargeSetResponse, errorAction);
            }
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            AutoChargeSetResultBean autoChargeSetResponse = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBean autoChargeSetRequest = (AutoChargeSetRequestBean) request;
            CreditCardCharge activity = chargeRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Saves credit card as the charge type only after the server has accepted the
            // auto-charge setting; the type-changed check in onFssResultSuccess compares against
            // this value.
            AutoChargeSettings.setChargeType(context, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE);
            CreditCardChargeFlow.navigateAfterCharge(activity, requestCode);
        }
    }

    // -----------------------------------------------------------------------
    // 会員認証コールバック
    // -----------------------------------------------------------------------

    public static final class MemberAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final ChargeState state;

        public MemberAuthCallback(ChargeState state) {
            this.state = state;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            MemberServiceAuthRequestBean memberServiceAuthRequest = (MemberServiceAuthRequestBean) request;
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            MemberServiceAuthResultBean memberServiceAuthResponse = (MemberServiceAuthResultBean) response;
            MemberServiceAuthRequestBean memberServiceAuthRequest = (MemberServiceAuthRequestBean) request;
            ChargeState cs = state;
            CreditCardCharge activity = cs.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The retry counting runs only for ERROR_DIALOG; other actions go to
            // ErrorHandler.showError and leave retryCount unchanged.
            ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(memberServiceAuthResponse);
            if (errorAction == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ProgressDialogFragment.dismissIfShowing(activity);
                DialogParams dialog = new DialogParams();
                // Only this one error code counts toward the limit; other ERROR_DIALOG failures
                // show the normal error dialog.
                if ("10705012002".equals(memberServiceAuthResponse.getErrorInfo().getErrorCode())) {
                    retryCount++;
                }
                // Equality with 3: for example, a third counted failure raises the count from 2 to
                // 3, shows the server-error dialog whose positive button opens the
                // delete-confirmation screen, and resets the count to 0.
                if (retryCount == 3) {
                    retryCount = 0;
                    dialog.positiveListener = new DeleteConfirmListener();
                    // The positive listener is set before the dialog is filled; the fill call
                    // receives the already-prepared dialog params.
                    ChargeErrorDialogs.fillServerErrorDialog(activity, dialog, memberServiceAuthResponse);
                } else {
                    ErrorHandler.setErrorDialog(dialog, memberServiceAuthResponse, context);
                }
                StandardAlertDialogFragment.showDialog(activity, dialog);
                ProgressDialogFragment.dismissIfShowing(activity);
                // Input is re-enabled only on the ERROR_DIALOG path; showError is left to decide
                // the screen's state itself.
                CreditCardCharge.enableInput(activity);
            } else {
                ErrorHandler.showError(activity, memberServiceAuthResponse, errorAction);
            }
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            MemberServiceAuthResultBean memberServiceAuthResponse = (MemberServiceAuthResultBean) response;
            MemberServiceAuthRequestBean memberServiceAuthRequest = (MemberServiceAuthRequestBean) request;
            ChargeState cs = state;
            CreditCardCharge activity = cs.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            AccountHistory.AccountRecord accountRecord = activity.model.record;
            ExtendedRecord record = accountRecord.header;

            // A successful login clears failed attempts, so the limit counts only consecutive
            // counted failures.
            retryCount = 0;
            String token = memberServiceAuthResponse.getAuthToken();

            // The token goes both into the activity's model and into the shared params;
            // startCreditCardCharge reads it from params.
            AccountHistory transitionParam = activity.model;
            transitionParam.authToken = token;
            cs.params.authToken = token;

            // Starts 3DS with a new ThreeDsAuthListener on the same ChargeState. Its onNoThreeDs
            // then supplies the order id and starts the charge, so the chain keeps going through
            // the shared state.
            ThreeDsChargeFlow.startAuth(
                    activity,
                    new ThreeDsAuthListener(cs, cs.listener),
                    cs.params.requestCode,
                    accountRecord.use3ds,
                    record.priority,
                    String.valueOf(record.retryCount),
                    ChargeSetting.SERVICE_CREDIT_CARD_CHARGE,
                    accountRecord.header,
                    accountRecord.option,
                    null);
        }

        /**
         * Serializable, so the dialog can carry it. It reads everything it needs from the activity
         * at click time instead of keeping fields.
         */
        public static final class DeleteConfirmListener implements SerializableDialogButtonClickListener {
            @Override
            public void onButtonClick(FragmentActivity fragmentActivity, DialogInterface dialog, int button) {
                // Assumes the dialog is hosted by CreditCardCharge, which is where
                // MemberAuthCallback shows it.
                CreditCardCharge activity = (CreditCardCharge) fragmentActivity;
                DeleteConfirmModel.DeleteConfirmData authRecord = new DeleteConfirmModel.DeleteConfirmData();
                ExtendedRecord record = activity.model.record.header;
                authRecord.label = record.label;
                authRecord.name = record.name;
                // Records the charge screen's class name as the source screen for the
                // delete-confirmation screen.
                authRecord.sourceScreen = activity.getClass().getCanonicalName();
                authRecord.flags = record.flags;
                authRecord.sequence = record.sequence;
                UserInformationDeleteConfirm.start(activity, authRecord);
            }
        }
    }

    // -----------------------------------------------------------------------
    // 3DS状態リスナー
    // -----------------------------------------------------------------------

    public static final class ThreeDsStateCallback implements VerifyListener {
        public final ChargeState state;

        public ThreeDsStateCallback(ChargeState state) {
            this.state = state;
        }

        @Override
        public void onVerifyReceived(ChargeCall3dsVerifyResultBean result) {
            // Mirrors the 3DS auth listener: a finished or collected activity drops the verify
            // result.
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // As after a charge that needs no 3DS: the verified order id goes into the shared
            // params, then the charge starts.
            state.params.orderId = result.getOrderId();
            startCreditCardCharge(activity, state);
        }

        @Override
        public void onErrorDialog() {
            CreditCardCharge activity = state.chargeRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Leaves the wait state only; the 3DS flow shows the error dialog.
            ProgressDialogFragment.dismissIfShowing(activity);
            CreditCardCharge.enableInput(activity);
        }
    }

    // -----------------------------------------------------------------------
    // チャージリクエストデータ
    // -----------------------------------------------------------------------

    public static final class ChargeRequestData implements Serializable {
        /**
         * Carried unchanged through every step and handed to navigateAfterCharge, which passes it
         * on to the completion screen.
         */
        public int requestCode;
        /**
         * Null until a 3DS callback stores the order id; then it is sent with the charge request.
         */
        public String orderId;
        /**
         * Passed as-is to the charge start request; nothing in this class sets it.
         */
        public boolean enabled;
        /**
         * Null until member authentication succeeds; it is used in the charge request and copied
         * into the refresh and auto-charge callbacks.
         */
        public String authToken;
    }
}
