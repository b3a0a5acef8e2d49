/*
 * Recoverable auth error that passes its message and cause straight up.
 */
package app.auth.request;

public final class ClientAuthError extends RecoverableAuthError {

    public ClientAuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
