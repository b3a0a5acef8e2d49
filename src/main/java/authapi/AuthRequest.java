package authapi;

/** A request to the member sign-in service. */
public final class AuthRequest {
    private AuthRequest() {
    }

    /** Gets the outcome of a sign-in request: its result, or the failure. */
    public interface ResultListener {
        void onResult(Object result);

        void onFailure(Exception e);
    }
}
