/*
 * Auth error extending AuthError directly, so neither retryable nor recoverable by type.
 */
package app.auth.request;

public final class SignatureAuthError extends AuthError {

    public SignatureAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
