/*
 * Abstract auth error base for the recoverable kinds, separate from the retryable branch.
 */
package app.auth.request;

public abstract class RecoverableAuthError extends AuthError {
    public RecoverableAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
