/*
 * Internal retryable auth error with a message and an optional cause.
 */
package app.auth.request

internal class SessionException(error: String, cause: Throwable? = null) :
    RetryableAuthError(error, cause)
