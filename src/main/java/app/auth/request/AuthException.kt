/*
 * Internal recoverable auth error with a message and an optional cause.
 */
package app.auth.request

internal class AuthException(message: String, cause: Throwable? = null) :
    RecoverableAuthError(message, cause)
