package redemption;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.auth.AuthListener;
import app.charge.AppUtils;
import app.charge.FelicaHelper;
import app.charge.ResultState;
import app.edy.errors.ApplicationShareInfo;
import app.edy.request.GiftRequests;
import app.nfc2.NfcReadCallback;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import entry.AppEntry;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftStartRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;

/**
 * Receives one gift onto its card: asks the server to start the gift (gift/start, with the card's
 * balance and the room left under its holding limit), then runs the secure-server write session
 * it opens on the card — the phone's chip through the uploader of ClientFactory.createUploader,
 * a card held to the phone through ClientFactory.createReader — and hands the FSS result to the
 * caller. Every step is reported to the caller's {@link Callback} (GiftChargeFragment) or
 * {@link Listener} (GiftCollectiveChargeFragment, which receives gifts one after the other).
 */
public final class RedemptionLauncher {

    /** Default holding limit of a card whose limit was not read (yen). */
    public static final int DEFAULT_RETENTION_LIMIT = 50000;

    private RedemptionLauncher() {
    }

    /** The steps of one receive, as GiftChargeFragment follows them. */
    public interface Callback {

        /** Whether the receive may start on the card in this storage; false stops it. */
        boolean onStart(ClientFactory.StorageMode mode);

        /** The write session reached the card. */
        void onInfo();

        /** A card over NFC must be held to the phone now. */
        void onShowReadDialog();

        /** The server refused to start the gift. */
        void onStartResult(GiftStartResultBean res);

        /** The card was found and the write is under way: it must not be taken away. */
        void onCaution();

        /** The chip or card could not be written. */
        void onTransactionError(TransactionState state, ClientFactory.StorageMode mode);

        /** A plain message to show (the server could not be reached). */
        void onMessage(String message);

        /** The FSS result says the write failed; isReader tells whether the card was read. */
        void onFssError(ClientFactory.StorageMode mode, FssGetFssResultResultBean res, boolean isReader);

        /** The gift is on the card. */
        void onFssSuccess(ClientFactory.StorageMode mode, FssGetFssResultResultBean res);
    }

    /** The steps of one receive, as GiftCollectiveChargeFragment follows them. */
    public interface Listener {

        void onStarted();

        void onTimeout();

        void onCancel();

        void onNetworkError(String message);

        void onTransactionError(TransactionState state, ClientFactory.StorageMode edyLoc);

        boolean canProceed(ClientFactory.StorageMode edyLoc);

        void onStartResult(GiftStartResultBean result);

        void onResult(ClientFactory.StorageMode edyLoc, FssGetFssResultResultBean rawResult, boolean required);

        void onComplete(ClientFactory.StorageMode edyLoc, FssGetFssResultResultBean rawResult);
    }

    /** Starts receiving the gift; the steps go to the callback. */
    public static void launch(FragmentActivity activity, GiftShowResultBean.GiftInfo info, Callback callback) {
        String edyNo = info.getEdyNo();
        AppEntry entry = ApplicationShareInfo.getInstance().getEntry(edyNo);
        ClientFactory.StorageMode mode = entry != null && entry.enabled
                ? ClientFactory.StorageMode.INTERNAL
                : ClientFactory.StorageMode.EXTERNAL;
        if (!callback.onStart(mode)) {
            return;
        }
        CardDetails details = entry == null ? null : entry.details;
        int balance = details == null || details.recordIndex < 0 ? 0 : details.recordIndex;
        int limit = details == null || details.retentionLimit <= 0
                ? DEFAULT_RETENTION_LIMIT : (int) details.retentionLimit;
        // The IDm as read from the chip; a card registered without its raw IDm has it as hex text.
        String idm = details == null ? null
                : details.idm != null ? AppUtils.toHex(details.idm) : details.issuerId;
        // What one charge may add: the card's own charge limit when it was read, and never more
        // than the room left under its holding limit.
        int room = Math.max(limit - balance, 0);
        int chargeMaximum = details != null && details.chargeLimit > 0
                ? (int) Math.min(details.chargeLimit, room) : room;
        String executionId = details == null ? null : String.valueOf(details.executionId);
        GiftRequests.startGift(activity.getApplicationContext(),
                new StartCallbacks(activity, mode, idm, edyNo, callback),
                edyNo,
                idm,
                balance,
                chargeMaximum,
                limit,
                executionId,
                info.getLotNo(),
                info.getLotSubNo());
    }

    /** Starts receiving the gift; the steps go to the listener. */
    public static void redeem(FragmentActivity activity, GiftShowResultBean.GiftInfo info, Listener listener) {
        launch(activity, info, new ListenerCallback(listener));
    }

    /** Whether an FSS result reports a completed write (header stat OK). */
    public static boolean isSuccess(FssGetFssResultResultBean result) {
        return result != null && result.isSuccess();
    }

    /** The gift/start reply: on success the write session starts on the card. */
    static final class StartCallbacks
            implements ApiAsyncTask.ApiAsyncTaskCallbacks<GiftStartRequestBean, GiftStartResultBean> {

        final WeakReference<FragmentActivity> activityRef;
        final ClientFactory.StorageMode mode;
        final String idm;
        final String edyNo;
        final Callback callback;

        StartCallbacks(FragmentActivity activity, ClientFactory.StorageMode mode, String idm, String edyNo,
                       Callback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.mode = mode;
            this.idm = idm;
            this.edyNo = edyNo;
            this.callback = callback;
        }

        @Override
        public void onStart(Context context, GiftStartRequestBean request,
                            ApiAsyncTask<GiftStartRequestBean, GiftStartResultBean> task) {
        }

        @Override
        public void onSuccess(GiftStartResultBean result, Context context, GiftStartRequestBean request) {
            WriteListener listener = new WriteListener(mode, callback);
            boolean started;
            if (mode == ClientFactory.StorageMode.INTERNAL) {
                started = ClientFactory.createUploader(context, result.getFssStartUrl(), listener,
                        idm, edyNo, result.getFssSessionId()).start();
            } else {
                callback.onShowReadDialog();
                started = ClientFactory.createReader(context, result.getFssStartUrl(), listener,
                        idm, edyNo, result.getFssSessionId()).start();
            }
            if (!started) {
                callback.onTransactionError(new TransactionState(), mode);
            }
        }

        @Override
        public void onFailure(GiftStartResultBean result, Context context, GiftStartRequestBean request) {
            if (result == null || result.getErrorInfo() == null) {
                callback.onMessage(context.getString(jp.belvevio.edyapp.R.string.gift_receive_network_error));
            } else {
                callback.onStartResult(result);
            }
        }
    }

    /** The write session on the chip (AuthListener) or on a card over NFC (NfcReadCallback). */
    static final class WriteListener implements AuthListener, NfcReadCallback {

        final ClientFactory.StorageMode mode;
        final Callback callback;

        WriteListener(ClientFactory.StorageMode mode, Callback callback) {
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        public boolean canStart() {
            return true;
        }

        /** The chip could not be reached (its service refused): the write did not run. */
        @Override
        public void onCanceled() {
            TransactionState state = new TransactionState();
            state.state = ResultState.ERROR;
            state.reference = "chip access cancelled";
            callback.onTransactionError(state, mode);
        }

        @Override
        public void onActivateFailed(TransactionState state) {
            callback.onTransactionError(state, mode);
        }

        @Override
        public void onStartFailed(TransactionState state) {
            callback.onTransactionError(state, mode);
        }

        @Override
        public void onFscFinished() {
        }

        @Override
        public void onFscStarted() {
            callback.onInfo();
        }

        /** The chip was written: the card's balance and history in ApplicationShareInfo follow it, as the chip sessions do. */
        @Override
        public void onFssResultSuccess(FssGetFssResultResultBean result) {
            if (ApplicationShareInfo.getInstance().hasEntry(result.getEdyNo())) {
                FelicaHelper.applyTradeHistory(result);
            }
            callback.onFssSuccess(mode, result);
        }

        @Override
        public void onFssResult(FssGetFssResultResultBean result, boolean finished) {
            callback.onFssError(mode, result, finished);
        }

        @Override
        public void onTagDetected() {
            callback.onCaution();
        }

        @Override
        public void onAuthSuccess() {
            callback.onInfo();
        }

        @Override
        public void onReadFinished() {
        }

        @Override
        public void onResultSuccess(FssGetFssResultResultBean result) {
            callback.onFssSuccess(mode, result);
        }

        @Override
        public void onResultFailed(FssGetFssResultResultBean result, boolean cardReadSucceeded) {
            callback.onFssError(mode, result, cardReadSucceeded);
        }

        @Override
        public void onError(TransactionState transactionState) {
            callback.onTransactionError(transactionState, mode);
        }
    }

    /** Hands the steps of a receive to a {@link Listener}. */
    static final class ListenerCallback implements Callback {

        final Listener listener;

        ListenerCallback(Listener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onStart(ClientFactory.StorageMode mode) {
            return listener.canProceed(mode);
        }

        @Override
        public void onInfo() {
            listener.onStarted();
        }

        @Override
        public void onShowReadDialog() {
            listener.onTimeout();
        }

        @Override
        public void onStartResult(GiftStartResultBean res) {
            listener.onStartResult(res);
        }

        @Override
        public void onCaution() {
        }

        @Override
        public void onTransactionError(TransactionState state, ClientFactory.StorageMode mode) {
            listener.onTransactionError(state, mode);
        }

        @Override
        public void onMessage(String message) {
            listener.onNetworkError(message);
        }

        @Override
        public void onFssError(ClientFactory.StorageMode mode, FssGetFssResultResultBean res, boolean isReader) {
            listener.onResult(mode, res, isReader);
        }

        @Override
        public void onFssSuccess(ClientFactory.StorageMode mode, FssGetFssResultResultBean res) {
            listener.onComplete(mode, res);
        }
    }
}
