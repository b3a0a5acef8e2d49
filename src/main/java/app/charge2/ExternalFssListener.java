/*
 * Relays NFC reader callbacks for the external storage mode to an FssStatusView. Tag detection and
 * read completion toggle loading, errors end the flow, and auth success and a successful result
 * start or complete external mode. The context is held weakly, so the auth and result callbacks
 * return early once NfcUtils reports it gone. On failure it picks one of two messages and passes
 * along the resolved error code.
 */
package app.charge2;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.charge.ErrorInfoHandler;
import app.charge.NfcUtils;
import app.nfc2.NfcReadCallback;
import app.result.ResultChecker;
import app.util.ClientFactory;
import app.util.TransactionState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class ExternalFssListener implements NfcReadCallback {

    public final FssStatusView view;
    public final WeakReference<Context> contextRef;
    /**
     * Handed back unchanged to onCompleted so the view can tell which request finished.
     */
    public final int requestCode;

    public ExternalFssListener(Context context, int requestCode, FssStatusView view) {
        contextRef = new WeakReference<>(context);
        this.requestCode = requestCode;
        this.view = view;
    }

    @Override
    public void onTagDetected() {
        view.showLoading();
    }

    @Override
    public void onReadFinished() {
        view.hideLoading();
    }

    @Override
    public void onError(TransactionState state) {
        view.finishFlow();
    }

    @Override
    public boolean canStart() {
        return view.isModeAvailable(ClientFactory.StorageMode.EXTERNAL);
    }

    @Override
    public void onAuthSuccess() {
        final Context context = contextRef.get();
        if (NfcUtils.isActivityGone(context)) return;

        view.startMode(ClientFactory.StorageMode.EXTERNAL);
    }

    @Override
    public void onResultSuccess(FssGetFssResultResultBean result) {
        if (NfcUtils.isActivityGone(contextRef.get())) return;
        final Context context = contextRef.get();

        view.onCompleted(ClientFactory.StorageMode.EXTERNAL, requestCode);
    }

    @Override
    public void onResultFailed(FssGetFssResultResultBean result, boolean cancelled) {
        Context context = contextRef.get();
        if (NfcUtils.isActivityGone(context)) return;

        final String errorCode = ErrorInfoHandler.resolveErrorCode(result);
        // A result that ResultChecker calls retryable gets the err_nfc_closed text and any other
        // gets err_nfc_external_failed, both with the same error code.
        String message = ResultChecker.isRetryable(result)
                ? context.getString(R.string.err_nfc_closed)
                : context.getString(R.string.err_nfc_external_failed);
        view.showMessage(ClientFactory.StorageMode.EXTERNAL, message, errorCode);
    }
}
