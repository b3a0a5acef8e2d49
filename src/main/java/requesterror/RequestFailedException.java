package requesterror;

/** A request to the sign-in service that failed; the cause says why. */
public class RequestFailedException extends Exception {
    public RequestFailedException(Throwable cause) {
        super(cause);
    }
}
