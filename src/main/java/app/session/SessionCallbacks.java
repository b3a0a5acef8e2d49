package app.session;

import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.dialog.ReadCardDialogFragment;
import app.edy.posac.ProgressActivity;
import app.fss.FssEndpoint;
import app.nfc3.NfcHelper;
import app.util.TransactionCallback;
import app.util.TransactionState;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.view.posac.PosacSettingComplete;
import jp.belvevio.edyapp.android.view.posac.PosacSettingError;

/**
 * Result handlers of the chip sessions that the tap-to-charge screens (ProgressActivity) run.
 */
public final class SessionCallbacks {

    private SessionCallbacks() {
    }

    /**
     * Follows one tap-to-charge setting session (apply: turn it on; otherwise: turn it off) on its
     * screen: progress goes to ProgressActivity.ProgressCallback.handleResult (20 when the card has
     * been read, 30 when the server is asked, 80 when the card has been written), success opens
     * PosacSettingComplete and any failure PosacSettingError, both with PARAMETER_IS_APPLY. The screen
     * is held weakly; nothing happens once it is gone.
     */
    public abstract static class ProgressCallbackBase<T extends ProgressActivity> implements TransactionCallback {

        public final WeakReference<T> activityRef;
        public final boolean apply;

        public ProgressCallbackBase(T activity, boolean apply) {
            this.activityRef = new WeakReference<>(activity);
            this.apply = apply;
        }

        /** The screen, or null when it is gone or finishing. */
        public final T liveActivity() {
            T activity = activityRef.get();
            return NfcUtils.isActivityGone(activity) ? null : activity;
        }

        private void progress(int value) {
            T activity = liveActivity();
            if (activity != null) {
                ProgressActivity.ProgressCallback.handleResult(activity, value);
            }
        }

        /** The session failed on the chip side (or could not start): the error screen with the chip's message. */
        public void onResult(TransactionState state) {
            T activity = liveActivity();
            if (activity == null) {
                return;
            }
            showError(activity, FelicaHelper.getErrorText(activity, state));
        }

        private void showError(T activity, String message) {
            closeDialogs(activity);
            Intent intent = new Intent(activity, PosacSettingError.class);
            intent.putExtra("PARAMETER_ERROR_MESSAGE", message);
            intent.putExtra("PARAMETER_IS_APPLY", apply);
            activity.startActivity(intent);
            activity.finish();
        }

        private void showServerError(Object reply) {
            T activity = liveActivity();
            if (activity == null) {
                return;
            }
            String message = null;
            if (reply instanceof ApiResponse && ((ApiResponse) reply).getErrorInfo() != null) {
                message = ((ApiResponse) reply).getErrorInfo().getErrorMessage();
            }
            if (message == null) {
                message = FelicaHelper.getErrorText(activity, null);
            }
            showError(activity, message);
        }

        private void closeDialogs(T activity) {
            NfcHelper.scheduleDisableReaderMode(activity);
            ReadCardDialogFragment.dismissIfShowing(activity);
            ProgressDialogFragment.dismissIfShowing(activity);
        }

        @Override
        public void onError(CardDetails card) {
            // The card has been read: the read dialog gives way to the progress dialog.
            T activity = liveActivity();
            if (activity != null) {
                ReadCardDialogFragment.dismissIfShowing(activity);
            }
            progress(20);
        }

        @Override
        public void onRetry() {
            progress(30);
        }

        @Override
        public void onStart() {
            progress(80);
        }

        @Override
        public void onStateChanged(TransactionState state) {
            onResult(state);
        }

        @Override
        public void onSuccess(Object reply) {
            // The server gave no session: its reply says why.
            showServerError(reply);
        }

        @Override
        public void onBatchResult(ArrayList records, boolean success) {
            showServerError(records == null || records.isEmpty() ? null : records.get(records.size() - 1));
        }

        @Override
        public void onFssResult(FssGetFssResultResultBean result) {
            showServerError(result);
        }

        @Override
        public void onTransactionChecked(EdyTransactionCheckResultBean result) {
            showServerError(result);
        }

        @Override
        public void onRecordsLoaded(ArrayList transactions) {
            T activity = liveActivity();
            if (activity == null) {
                return;
            }
            closeDialogs(activity);
            Intent intent = new Intent(activity, PosacSettingComplete.class);
            intent.putExtra("PARAMETER_IS_APPLY", apply);
            activity.startActivity(intent);
            activity.finish();
        }

        @Override
        public void onCancelled() {
            T activity = liveActivity();
            if (activity != null) {
                closeDialogs(activity);
            }
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onConnectionLost() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onHistoryLoaded(List<FssEndpoint> history) {
        }
    }
}
