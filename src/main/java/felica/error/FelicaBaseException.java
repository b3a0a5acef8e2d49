package felica.error;

/**
 * Error of a chip session used in the wrong state or failing a step; code tells which (1: an
 * operation before select).
 */
public class FelicaBaseException extends Exception {

    public final int code;

    public FelicaBaseException() {
        this(null, 0);
    }

    public FelicaBaseException(String message, int code) {
        super(message);
        this.code = code;
    }

}
