/*
 * Wraps a keystore UserNotAuthenticatedException as a retryable service error with one fixed
 * message.
 */
package app.auth.request;

import android.security.keystore.UserNotAuthenticatedException;

public final class UserPresenceAuthError extends ServiceAuthError {

    public UserPresenceAuthError(UserNotAuthenticatedException cause) {
        super("User presence is required to proceed with the operation", cause);
    }
}
