package app.auth.request

/**
 * Indicates that the request was rejected due to too many attempts.
 */
public class TooManyAttemptsException :
    RecoverableAuthError
{ internal constructor(ex: Throwable) : super(
    "Request rejected due to too many attempts",
    ex
) }
