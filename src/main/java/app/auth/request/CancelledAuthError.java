/*
 * Auth error extending AuthError directly, keeping message and cause unchanged.
 */
package app.auth.request;

public final class CancelledAuthError extends AuthError {

    public CancelledAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
