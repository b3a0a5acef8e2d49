package app.nfc;

import app.util.TransactionState;

/**
 * Outcome of reading a card over NFC (nfc.felica.FelicaReadSession): the card data, a failed
 * read, an error with its message, or the user's cancel.
 */
public interface FelicaCallback {

    void onComplete(TransactionState state);

    void onFailure(TransactionState state);

    void onError(TransactionState state);

    void onCancel();
}
