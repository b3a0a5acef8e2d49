/*
 * Relays authentication and FSS callbacks for the internal storage mode to an FssStatusView.
 * Cancel, activation failure and start failure all go through showFailure, which shows the generic
 * failure text without an error code. FSC start switches the view into internal mode and FSC end
 * shows loading. Results either complete the flow or show a message with the resolved error code,
 * and several callbacks stop once the weakly held context is cleared.
 */
package app.charge2;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.charge.ErrorInfoHandler;
import app.auth.AuthListener;
import app.result.ResultChecker;
import app.util.ClientFactory;
import app.util.TransactionState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class InternalFssListener implements AuthListener {

    public final FssStatusView view;
    public final WeakReference<Context> contextRef;
    public final int requestCode;

    public InternalFssListener(Context context, int requestCode, FssStatusView view) {
        contextRef = new WeakReference<>(context);
        this.requestCode = requestCode;
        this.view = view;
    }

    @Override
    public void onCanceled() {
        showFailure(null);
    }

    @Override
    public void onActivateFailed(TransactionState state) {
        showFailure(state);
    }

    @Override
    public void onStartFailed(TransactionState state) {
        showFailure(state);
    }

    @Override
    public void onFscStarted() {
        if (contextRef.get() == null) return;

        view.startMode(ClientFactory.StorageMode.INTERNAL);
    }

    @Override
    public boolean canStart() {
        return view.isModeAvailable(ClientFactory.StorageMode.INTERNAL);
    }

    @Override
    public void onFscFinished() {
        view.showLoading();
    }

    @Override
    public void onFssResultSuccess(FssGetFssResultResultBean data) {
        Context context = contextRef.get();
        view.onCompleted(ClientFactory.StorageMode.INTERNAL, requestCode);
    }

    @Override
    public void onFssResult(FssGetFssResultResultBean result, boolean cancelled) {
        Context context = contextRef.get();
        if (context == null) return;

        // A cancelled result is treated as completion rather than as an error, so no message
        // appears.
        if (cancelled) {
            view.onCompleted(ClientFactory.StorageMode.INTERNAL, requestCode);
            return;
        }
        final String errorCode = ErrorInfoHandler.resolveErrorCode(result);

        // Retryable results get the err_nfc_closed text and others get err_nfc_failed, both with
        // the resolved error code.
        if (ResultChecker.isRetryable(result)) {
            view.showMessage(ClientFactory.StorageMode.INTERNAL, context.getString(R.string.err_nfc_closed), errorCode);
        } else {
            view.showMessage(ClientFactory.StorageMode.INTERNAL, context.getString(R.string.err_nfc_failed), errorCode);
        }
    }

    /**
     * Also called by GiftStartCallback when the uploader fails to start. A transaction state, if
     * given, does not change the message shown.
     */
    public void showFailure(TransactionState state) {
        if (state != null) {
            final String stateText = state.state.toString();
            final String infoText = state.additionalInfo.toString();
        }
        final Context context = contextRef.get();
        if (context == null) return;

        final String errorMessage = context.getString(R.string.err_nfc_failed);
        view.showMessage(ClientFactory.StorageMode.INTERNAL, errorMessage, null);
    }
}
