package app.auth.request

/**
 * Indicates that the request was malformed.
 */
public class InvalidRequestException
/**
 * There is never a cause; only the message describes the problem.
 */
internal constructor(message: String) :
    AuthError(message, null)
