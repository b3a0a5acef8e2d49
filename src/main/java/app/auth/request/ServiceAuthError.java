/*
 * Abstract retryable error that the I/O, crypto and user-presence errors extend.
 */
package app.auth.request;

public abstract class ServiceAuthError extends RetryableAuthError {

    public ServiceAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
