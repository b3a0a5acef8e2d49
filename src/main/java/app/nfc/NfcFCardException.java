package app.nfc;

/**
 * Failure of an exchange with a card over NFC; its message becomes the reference of the failed
 * result state.
 */
public class NfcFCardException extends Exception {

    public NfcFCardException(String message) {
        super(message);
    }

    public NfcFCardException(Throwable cause) {
        super(cause);
    }
}
