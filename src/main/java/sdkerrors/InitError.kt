package sdkerrors

/**
 * An SDK could not be set up (e.g. In-App Messaging configuration failed at application start). Written for the
 * project: the first commit only imports it. [code] tells the kind of failure (0 = configuration).
 */
class InitError(message: String, cause: Throwable?, val code: Int) : Exception(message, cause)
