package core

import app.auth.request.AuthError
import app.auth.request.AuthException
import app.auth.request.SessionException
import io.ktor.client.plugins.ResponseException

/** Turns an HTTP error answer of the sign-in service into the auth error callers handle. */
object NetworkErrors {

    @JvmStatic
    fun fromResponseException(e: ResponseException): AuthError {
        val status = e.response.status.value
        return when {
            status == 401 -> SessionException("The session is no longer valid (status code = 401)", e)
            status == 403 -> AuthException("Access denied (status code = 403)", e)
            status == 429 -> RequestRejectedException(cause = e)
            status in 500..599 -> ServiceErrorException(e)
            else -> UnexpectedStatusException(status, e)
        }
    }
}

/** The auth error for an HTTP error answer (see [NetworkErrors.fromResponseException]). */
fun mapResponseException(e: ResponseException): AuthError = NetworkErrors.fromResponseException(e)
