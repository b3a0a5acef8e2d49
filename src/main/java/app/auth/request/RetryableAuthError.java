/*
 * Abstract auth error base that the network, timeout and service errors extend.
 */
package app.auth.request;

public abstract class RetryableAuthError extends AuthError {

    public RetryableAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
