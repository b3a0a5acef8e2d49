/*
 * Retryable service-level auth error, passing message and cause to ServiceAuthError.
 */
package app.auth.request;

public final class CryptoAuthError extends ServiceAuthError {
    
    public CryptoAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
