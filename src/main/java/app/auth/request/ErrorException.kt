/*
 * Wraps a plain error string as a retryable auth error with no cause.
 */
package app.auth.request

class ErrorException(error: String) : RetryableAuthError(
    error,
    null
)
