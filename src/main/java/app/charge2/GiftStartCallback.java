/*
 * Handles the gift start API response. Failures become an error message for the view. On success,
 * the returned FSS start URL and session id start an internal uploader or an external reader,
 * chosen by whether the transaction's card is registered. A matching listener then relays progress
 * to the same view, and a client that refuses to start is reported at once.
 */
package app.charge2;

import android.content.Context;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.R;
// the gateway ApiResponse is named in full below (edy.net.request.ApiResponse is imported)
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftStartRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView;
import app.charge.NfcUtils;
import app.util.ClientFactory;

public final class GiftStartCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

    public final String transactionId;
    public final String partnerId;
    public final int requestCode;
    /**
     * Given as a PointChargeCustomWebView.FssStatusHandler but kept as FssStatusView, and shared
     * with the listener that onSuccess creates.
     */
    public final FssStatusView view;

    public GiftStartCallback(String transactionId,
                             String partnerId,
                             int requestCode,
                             PointChargeCustomWebView.FssStatusHandler view) {
        this.transactionId = transactionId;
        this.partnerId = partnerId;
        this.requestCode = requestCode;
        this.view = view;
    }

    @Override
    public void onStart(Context context, ApiRequest request, ApiAsyncTask caller) {
    }

    @Override
    public void onFailure(ApiResponse response, Context context, ApiRequest request) {
        final GiftStartResultBean result = (GiftStartResultBean) response;
        final GiftStartRequestBean req = (GiftStartRequestBean) request;

        // A null response or one without error info leaves errorCode null, which falls into the
        // generic branch.
        final jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo errorInfo = result == null
                ? null : result.getErrorInfo();
        final String errorCode = errorInfo == null
                ? null : errorInfo.getErrorCode();
        final String errorMessage;
        final String errorCodeOrNull;
        // Only this code maps to the gift card invalid message, with no code shown. Any other
        // code, null included, shows err_nfc_failed with that code; for example, a null response
        // gives err_nfc_failed and no code.
        if ("10301022001".equals(errorCode)) {
            errorMessage = context.getString(R.string.err_gift_card_invalid);
            errorCodeOrNull = null;
        } else {
            errorMessage = context.getString(R.string.err_nfc_failed);
            errorCodeOrNull = errorCode;
        }
        view.showError(errorMessage, errorCodeOrNull);
    }

    @Override
    public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
        final GiftStartResultBean start = (GiftStartResultBean) response;
        GiftStartRequestBean startRequest = (GiftStartRequestBean) request;

        if (NfcUtils.isCardRegistered(transactionId)) {
            final InternalFssListener listener = new InternalFssListener(context, requestCode, view);
            // When start() returns false the upload never began, so showFailure(null) shows
            // err_nfc_failed in internal mode without an error code.
            if (!ClientFactory.createUploader(context, start.getFssStartUrl(), listener, partnerId, transactionId, start.getFssSessionId()).start()) {
                listener.showFailure(null);
            }
        } else {
            ExternalFssListener listener = new ExternalFssListener(context, requestCode, view);
            if (!ClientFactory.createReader(context, start.getFssStartUrl(), listener, partnerId, transactionId, start.getFssSessionId()).start()) {
                // The external path shows no message; it only ends the flow, and only while the
                // context is still held.
                if (listener.contextRef.get() != null) {
                    listener.view.finishFlow();
                }
            }

        }
    }
}
