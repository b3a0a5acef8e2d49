package app.nfc;

import app.util.TransactionState;

/**
 * Base of the receivers of an NFC card read. Subclasses handle four cases: onComplete (card data),
 * onFailure (the read failed), onSuccess (the read ended with an error state to show: the session's
 * onError) and onStart (the read ended without a result, as after the user's cancel: the session's
 * onCancel).
 */
public abstract class FelicaReadCallback implements FelicaCallback {

    /** What the read was started for, as the caller numbers it (0: a read of the card). */
    public final int requestType;

    public FelicaReadCallback(int requestType) {
        this.requestType = requestType;
    }

    public abstract void onStart();

    public abstract void onSuccess(TransactionState state);

    @Override
    public final void onError(TransactionState state) {
        onSuccess(state);
    }

    @Override
    public final void onCancel() {
        onStart();
    }
}
