/*
 * Internal service-level auth error with a message and an optional cause.
 */
package app.auth.request

internal class ServiceException(error: String, cause: Throwable? = null) :
    ServiceAuthError(error, cause)
