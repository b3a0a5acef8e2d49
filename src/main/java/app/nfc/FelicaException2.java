package app.nfc;

/**
 * Failure of an exchange with a card over NFC; its message becomes the reference of the failed
 * result state.
 */
public class FelicaException2 extends Exception {

    public FelicaException2(String message) {
        super(message);
    }

    public FelicaException2(Throwable cause) {
        super(cause);
    }
}
