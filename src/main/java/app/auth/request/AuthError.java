/*
 * Abstract checked exception at the root of all the auth error classes here, keeping a message and
 * cause.
 */
package app.auth.request;

public abstract class AuthError extends Exception {

    public AuthError(String message, Throwable cause) {
        super(message, cause);
    }
}
