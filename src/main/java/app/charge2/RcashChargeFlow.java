/*
 * Chains the server calls that turn a payment into an rcash grant, all sharing one FlowState.
 * PaymentRegistCallback stores the receipt number and requests payment info, PaymentInfoCallback
 * then requests payment start, and PaymentStartCallback launches an FSS client: an uploader with
 * FssCallback for a registered card, a reader with ExternalFssCallback otherwise. Both FSS
 * callbacks call startRcashGrant whether the FSS step succeeds or fails, and RcashGrantCallback
 * reports the grant to FlowCallback. Failures of the three payment calls go to
 * FlowCallback.onResponse, and each step that sends a further request first checks that the weakly
 * held web view is still alive.
 */
package app.charge2;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.auth.AuthListener;
import app.charge.NfcUtils;
import app.nfc2.NfcReadCallback;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
// the gateway ApiResponse is named in full below (edy.net.request.ApiResponse is imported)
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ExchangeRcashPaymentRegistRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ExchangeRcashRcashGrantRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PaymentGetPaymentInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PaymentStartRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ExchangeRcashPaymentRegistResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ExchangeRcashRcashGrantResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PaymentGetPaymentInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PaymentStartResultBean;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView;

public final class RcashChargeFlow {
    /**
     * Sends the grant request built from the card's issuerId and edyNo. It calls view.get()
     * without a check, so each caller in this class first checks isActivityGone. executeOnExecutor
     * with THREAD_POOL_EXECUTOR lets the task run in parallel rather than queue behind other
     * AsyncTasks on the default serial executor.
     */
    public static void startRcashGrant(FlowState flowState) {
        EdyToCashChargeCustomWebView myView = flowState.view.get();
        ApiAsyncTaskCallbacks callbacks = new RcashGrantCallback(flowState);

        CardDetails cardDetails = flowState.params;
        ApiRequest request = new ExchangeRcashRcashGrantRequestBean(myView,
                                                                    cardDetails.issuerId,
                                                                    cardDetails.edyNo);
        // A fresh empty bean of the grant response type goes to the task; RcashGrantCallback casts
        // whatever response it gets back to this same type.
        ExchangeRcashRcashGrantResultBean dummyResult = new ExchangeRcashRcashGrantResultBean();
        ApiTransformer transformer = new ApiTransformer();
        ApiAsyncTask task = new ApiAsyncTask(myView, request, transformer, dummyResult, callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * NFC read callback used when the card is not registered; it follows the FSS reader in
     * EXTERNAL storage mode and maps its events onto FlowCallback.
     */
    public static final class ExternalFssCallback implements NfcReadCallback {
        public final FlowState state;

        public ExternalFssCallback(FlowState flowState) {
            state = flowState;
        }

        /**
         * Requests the grant for the same FlowState only while the web view is alive; if the view
         * is gone, nothing happens and the flow stops here.
         */
        public void restartFlow() {
            EdyToCashChargeCustomWebView myView = state.view.get();
            if (!NfcUtils.isActivityGone(myView)) {
                RcashChargeFlow.startRcashGrant(state);
            }
        }

        @Override
        public void onReadFinished() {
            state.callback.onReset();
        }

        @Override
        public void onTagDetected() {
            state.callback.onDismiss();
        }

        /**
         * onStepDone reaches the FlowCallback before the grant request, so the web view sees the
         * error step closed first; the grant is still requested afterwards.
         */
        @Override
        public void onError(TransactionState transactionState) {
            state.callback.onStepDone();
            restartFlow();
        }

        /**
         * Whether the read may begin is left wholly to FlowCallback.tryStartAuth, and its result
         * is returned unchanged.
         */
        @Override
        public boolean canStart() {
            return state.callback.tryStartAuth(ClientFactory.StorageMode.EXTERNAL);
        }

        @Override
        public void onResultFailed(FssGetFssResultResultBean fssResult, boolean isRetryable) {
            // A failed result, retryable or not, ends the same way as a success: the grant is
            // requested, and isRetryable is not consulted.
            restartFlow();
        }

        @Override
        public void onAuthSuccess() {
            state.callback.showFssError(ClientFactory.StorageMode.EXTERNAL);
        }

        /**
         * Same alive check and grant call as restartFlow.
         */
        @Override
        public void onResultSuccess(FssGetFssResultResultBean fssResult) {
            EdyToCashChargeCustomWebView myView = state.view.get();
            if (!NfcUtils.isActivityGone(myView)) {
                RcashChargeFlow.startRcashGrant(state);
            }
        }
    }

    /**
     * AuthListener used for a registered card with the FSS uploader in INTERNAL storage mode.
     * Activation failure, start failure, cancel, an FSS result and a successful FSS result all
     * lead to the grant request.
     */
    public static final class FssCallback implements AuthListener {
        public final FlowState state;

        public FssCallback(FlowState flowState) {
            state = flowState;
        }

        public void restartFlow() {
            EdyToCashChargeCustomWebView myView = state.view.get();
            if (!NfcUtils.isActivityGone(myView)) {
                RcashChargeFlow.startRcashGrant(state);
            }
        }

        @Override
        public void onActivateFailed(TransactionState transactionState) {
            restartFlow();
        }

        @Override
        public void onStartFailed(TransactionState transactionState) {
            restartFlow();
        }

        @Override
        public void onCanceled() {
            restartFlow();
        }

        @Override
        public boolean canStart() {
            return state.callback.tryStartAuth(ClientFactory.StorageMode.INTERNAL);
        }

        @Override
        public void onFscStarted() {
            state.callback.showFssError(ClientFactory.StorageMode.INTERNAL);
        }

        @Override
        public void onFssResult(FssGetFssResultResultBean fssResult, boolean isRetryable) {
            restartFlow();
        }

        @Override
        public void onFssResultSuccess(FssGetFssResultResultBean fssResult) {
            EdyToCashChargeCustomWebView myView = state.view.get();
            if (!NfcUtils.isActivityGone(myView)) {
                RcashChargeFlow.startRcashGrant(state);
            }
        }

        @Override
        public void onFscFinished() {
            // The FSC finishing only resets the web view's state; the grant is requested from the
            // result and failure callbacks instead.
            state.callback.onReset();
        }
    }

    /**
     * Hooks through which the flow calls back into the web view. onResponse gets the failed
     * response of any of the three payment calls, onGrantResult gets the failed grant response,
     * and onSuccess signals a successful grant with no data.
     */
    public interface FlowCallback {
        void onDismiss();

        void onReset();

        boolean tryStartAuth(ClientFactory.StorageMode storageMode);

        void showFssError(ClientFactory.StorageMode storageMode);

        void onStepDone();

        void onResponse(jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse errorResponse);

        void onGrantResult(jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse errorResponse);

        void onSuccess();
    }

    /**
     * Per-run state shared by every callback object of one flow. The web view is held through a
     * WeakReference so the running tasks do not keep it alive; each step calls get() and stops
     * when isActivityGone reports the view gone.
     */
    public final static class FlowState {
        public final WeakReference<EdyToCashChargeCustomWebView> view;
        public final CardDetails params;
        public final int amount;
        public final FlowCallback callback;
        /**
         * The only mutable field. It stays null until PaymentRegistCallback stores the receipt
         * number, which the payment info and payment start requests then read.
         */
        public String receiptNo;

        public FlowState(EdyToCashChargeCustomWebView webView, CardDetails cardDetails, int intAmount,
                         EdyToCashChargeCustomWebView.RcashFlowCallback flowCallback) {
            view = new WeakReference<>(webView);
            params = cardDetails;
            amount = intAmount;
            // The constructor takes an EdyToCashChargeCustomWebView.RcashFlowCallback, which must
            // be a FlowCallback for this assignment to compile.
            callback = flowCallback;
        }

        /** The web view of this run, held weakly (the web view's name for view). */
        public WeakReference<EdyToCashChargeCustomWebView> getContextRef() {
            return view;
        }

        /** The card being charged (the web view's name for params). */
        public CardDetails getFeliCaDetails() {
            return params;
        }
    }

    /**
     * Handles the payment registration result and, on success, moves on to the payment info
     * request.
     */
    public static final class PaymentRegistCallback implements ApiAsyncTaskCallbacks {
        public final FlowState state;

        public PaymentRegistCallback(FlowState flowState) {
            state = flowState;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            // The casts throw ClassCastException if the task delivers a response or request of
            // another type.
            ExchangeRcashPaymentRegistResultBean response = (ExchangeRcashPaymentRegistResultBean) apiResponse;
            ExchangeRcashPaymentRegistRequestBean request = (ExchangeRcashPaymentRegistRequestBean) apiRequest;
            state.callback.onResponse(response);
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ExchangeRcashPaymentRegistResultBean response = (ExchangeRcashPaymentRegistResultBean) apiResponse;
            ExchangeRcashPaymentRegistRequestBean request = (ExchangeRcashPaymentRegistRequestBean) apiRequest;

            FlowState flowState = state;
            EdyToCashChargeCustomWebView myView = flowState.view.get();
            if (!NfcUtils.isActivityGone(myView)) {
                // The receipt number is stored on the shared state before the info request is
                // built, since that request and the later payment start request both read it from
                // flowState.
                flowState.receiptNo = response.getReceiptNo();
                ApiAsyncTaskCallbacks callbacks = new PaymentInfoCallback(flowState);

                CardDetails cardDetails = flowState.params;
                ApiRequest newRequest = new PaymentGetPaymentInfoRequestBean(myView,
                                                                             cardDetails.issuerId,
                                                                             cardDetails.edyNo,
                                                                             flowState.receiptNo);
                PaymentGetPaymentInfoResultBean dummyResult = new PaymentGetPaymentInfoResultBean();
                ApiTransformer transformer = new ApiTransformer();
                ApiAsyncTask task = new ApiAsyncTask(myView, newRequest, transformer,
                                                     dummyResult, callbacks);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Second step: on success it builds the payment start request, and on failure it passes the
     * info response to onResponse.
     */
    public final static class PaymentInfoCallback implements ApiAsyncTaskCallbacks {
        public final FlowState state;

        public PaymentInfoCallback(FlowState flowState) {
            state = flowState;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            PaymentGetPaymentInfoResultBean response = (PaymentGetPaymentInfoResultBean) apiResponse;
            PaymentGetPaymentInfoRequestBean request = (PaymentGetPaymentInfoRequestBean) apiRequest;
            state.callback.onResponse(response);
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            PaymentGetPaymentInfoResultBean response = (PaymentGetPaymentInfoResultBean) apiResponse;
            PaymentGetPaymentInfoRequestBean request = (PaymentGetPaymentInfoRequestBean) apiRequest;

            FlowState flowState = state;
            EdyToCashChargeCustomWebView myView = flowState.view.get();
            if (!NfcUtils.isActivityGone(myView)) {
                ApiAsyncTaskCallbacks callbacks = new PaymentStartCallback(flowState);

                CardDetails cardDetails = flowState.params;
                // The registered flag from isCardRegistered goes into the request, and the same
                // check later picks the FSS client. executionId is sent as text via
                // String.valueOf, so a value of 42 becomes "42".
                ApiRequest newRequest = new PaymentStartRequestBean(myView,
                                                                    NfcUtils.isCardRegistered(cardDetails.edyNo),
                                                                    cardDetails.issuerId,
                                                                    cardDetails.edyNo,
                                                                    flowState.receiptNo,
                                                                    cardDetails.recordIndex,
                                                                    String.valueOf(cardDetails.executionId));
                PaymentStartResultBean dummyResult = new PaymentStartResultBean();
                ApiTransformer transformer = new ApiTransformer();
                ApiAsyncTask task = new ApiAsyncTask(myView, newRequest, transformer,
                                                     dummyResult, callbacks);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Third step: the payment start response supplies the FSS URL and session id for the FSS
     * client.
     */
    public final static class PaymentStartCallback implements ApiAsyncTaskCallbacks {
        public final FlowState state;

        public PaymentStartCallback(FlowState flowState) {
            state = flowState;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            PaymentStartResultBean response = (PaymentStartResultBean) apiResponse;
            PaymentStartRequestBean request = (PaymentStartRequestBean) apiRequest;
            state.callback.onResponse(response);
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            PaymentStartResultBean response = (PaymentStartResultBean) apiResponse;
            PaymentStartRequestBean request = (PaymentStartRequestBean) apiRequest;

            FlowState flowState = state;
            EdyToCashChargeCustomWebView myView = flowState.view.get();
            if (!NfcUtils.isActivityGone(myView)) {
                CardDetails cardDetails = flowState.params;
                // A registered card uses the uploader with FssCallback (INTERNAL mode), and any
                // other card uses the reader with ExternalFssCallback (EXTERNAL mode). Both
                // clients take the same URL, session id, issuerId and edyNo.
                if (NfcUtils.isCardRegistered(cardDetails.edyNo)) {
                    FssCallback callback = new FssCallback(flowState);
                    // Go straight on with the grant when the FSS client does not start
                    if (!ClientFactory.createUploader(flowState.view.get(),
                                                      response.getFssUrl(),
                                                      callback,
                                                      cardDetails.issuerId,
                                                      cardDetails.edyNo,
                                                      response.getFssSessionId()).start()) {
                        callback.restartFlow();
                    }
                } else {
                    ExternalFssCallback callback = new ExternalFssCallback(flowState);
                    if (!ClientFactory.createReader(flowState.view.get(),
                                                    response.getFssUrl(),
                                                    callback,
                                                    cardDetails.issuerId,
                                                    cardDetails.edyNo,
                                                    response.getFssSessionId()).start()) {
                        // As with the uploader, a reader that does not start sends the flow
                        // straight to the grant request.
                        callback.restartFlow();
                    }
                }
            }
        }
    }

    /**
     * Last step of the chain: a failed grant goes to onGrantResult with its response, and a
     * successful one goes to onSuccess with nothing from the response. Neither branch checks
     * whether the web view is still alive.
     */
    public final static class RcashGrantCallback implements ApiAsyncTaskCallbacks {
        public final FlowState state;

        public RcashGrantCallback(FlowState flowState) {
            state = flowState;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
        }

        @Override
        public void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ExchangeRcashRcashGrantResultBean response = (ExchangeRcashRcashGrantResultBean) apiResponse;
            ExchangeRcashRcashGrantRequestBean request = (ExchangeRcashRcashGrantRequestBean) apiRequest;
            state.callback.onGrantResult(response);
        }

        @Override
        public void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {
            ExchangeRcashRcashGrantResultBean response = (ExchangeRcashRcashGrantResultBean) apiResponse;
            ExchangeRcashRcashGrantRequestBean request = (ExchangeRcashRcashGrantRequestBean) apiRequest;
            state.callback.onSuccess();
        }
    }
}
