/*
 * Recoverable error whose default message reports a timed-out request.
 */
package app.auth.request

class TimeoutException(
    message: String = "The request timed out",
    cause: Throwable? = null,
) : RecoverableAuthError(message, cause)
