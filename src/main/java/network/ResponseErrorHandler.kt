package network

import core.NetworkErrors
import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/**
 * Turns a sign-in service answer with an error status into the auth error callers handle
 * (see NetworkErrors.fromResponseException); never returns.
 */
object ResponseErrorHandler {

    suspend fun handle(response: HttpResponse): Nothing {
        val body = try {
            response.bodyAsText()
        } catch (e: Exception) {
            "<body failed decoding>"
        }
        throw NetworkErrors.fromResponseException(ResponseException(response, body))
    }
}
