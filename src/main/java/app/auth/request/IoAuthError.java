/*
 * Retryable service-level auth error passing message and cause to ServiceAuthError.
 */
package app.auth.request;

public final class IoAuthError extends ServiceAuthError {
    
    public IoAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
