package reader;

import app.util.ClientFactory;
import app.util.TransactionState;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;

/**
 * Receiving a gift onto a card read over NFC (giftstart.GiftStartCallbacks): the start request,
 * then the chip session that writes the gift. The steps are reported to a {@link CardReadListener}.
 */
public final class CardReadFlow {

    private CardReadFlow() {
    }

    /** The steps of one gift receive, in the order they can happen. */
    public interface CardReadListener {

        /** The chip session is about to wait for the card; false stops it (the screen is gone). */
        boolean onConfirmRequested(ClientFactory.StorageMode storageMode);

        /** The card was authenticated (the read dialog gives way to the progress). */
        void onDismissed();

        /** The session was cancelled before the card was read. */
        void onCancelled();

        /** The session could not be started; the message says why. */
        void onMessage(String message);

        /** The card has been read and written; the server result follows. */
        void onFinished();

        /** The chip session failed. */
        void onStepError(TransactionState transactionState, ClientFactory.StorageMode storageMode);

        /** The start request was refused (the reply carries the error). */
        void onStartResult(GiftStartResultBean bean);

        /** The server did not confirm the gift (cardReadSucceeded: the card itself was read). */
        void onFssResult(ClientFactory.StorageMode storageMode, FssGetFssResultResultBean bean, boolean cardReadSucceeded);

        /** The gift is on the card; the bean carries the card's new history and balance. */
        void onTradeHistoryLoaded(ClientFactory.StorageMode storageMode, FssGetFssResultResultBean bean);
    }
}
