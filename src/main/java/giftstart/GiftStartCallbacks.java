package giftstart;

import android.content.Context;

import app.nfc2.NfcReadCallback;
import app.util.ClientFactory;
import app.util.TransactionState;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import felica.model.CardDetails;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;

import reader.CardReadFlow;

/**
 * Reply of the gift start request for a card read over NFC (an unregistered card): on success the
 * chip session that writes the gift onto the card is started with the FSS URL and session of the
 * reply; every step is reported to the CardReadListener.
 */
public final class GiftStartCallbacks implements ApiAsyncTask.ApiAsyncTaskCallbacks {

    /** A card over NFC is always the external storage. */
    private static final ClientFactory.StorageMode MODE = ClientFactory.StorageMode.EXTERNAL;

    public final CardDetails card;
    public final CardReadFlow.CardReadListener listener;

    public GiftStartCallbacks(CardDetails card, CardReadFlow.CardReadListener listener) {
        this.card = card;
        this.listener = listener;
    }

    @Override
    public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
    }

    @Override
    public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
        GiftStartResultBean result = (GiftStartResultBean) response;
        boolean started = ClientFactory.createReader(context, result.getFssStartUrl(), new ReadSteps(listener),
                card.issuerId, card.edyNo, result.getFssSessionId()).start();
        if (!started) {
            listener.onMessage(context.getString(R.string.msg_error_start_failure));
        }
    }

    @Override
    public void onFailure(ApiResponse response, Context context, ApiRequest request) {
        listener.onStartResult((GiftStartResultBean) response);
    }

    /** Passes the chip session's steps on to the listener. */
    public static final class ReadSteps implements NfcReadCallback {
        public final CardReadFlow.CardReadListener listener;

        public ReadSteps(CardReadFlow.CardReadListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean canStart() {
            return listener.onConfirmRequested(MODE);
        }

        @Override
        public void onTagDetected() {
        }

        @Override
        public void onAuthSuccess() {
            listener.onDismissed();
        }

        @Override
        public void onReadFinished() {
            listener.onFinished();
        }

        @Override
        public void onResultSuccess(FssGetFssResultResultBean result) {
            listener.onTradeHistoryLoaded(MODE, result);
        }

        @Override
        public void onResultFailed(FssGetFssResultResultBean result, boolean cardReadSucceeded) {
            listener.onFssResult(MODE, result, cardReadSucceeded);
        }

        @Override
        public void onError(TransactionState transactionState) {
            listener.onStepError(transactionState, MODE);
        }
    }
}
