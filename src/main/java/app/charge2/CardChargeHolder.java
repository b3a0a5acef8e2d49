package app.charge2;

import app.util.TransactionState;

/**
 * Receiver of a card charge's chip write (CardChargeListener, CardChargeCallback): told when the
 * write cannot start or fails, with the reader's state.
 */
public interface CardChargeHolder {

    void onChargeError(TransactionState state);
}
