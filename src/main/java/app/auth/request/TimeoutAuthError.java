package app.auth.request;

/**
 * Retryable auth error extending RetryableAuthError directly, alongside the network error.
 */
public final class TimeoutAuthError extends RetryableAuthError {

    public TimeoutAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
