package nfc.felica.io;

/**
 * A value could not be written as JSON (no encoder for its type, a map key that is not a String).
 */
public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
