/*
 * Retryable auth error extending RetryableAuthError directly, not through ServiceAuthError.
 */
package app.auth.request;

public final class NetworkAuthError extends RetryableAuthError {

    public NetworkAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
