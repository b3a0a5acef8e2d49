@file:JvmName("ResponseChecks")

package network

import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

/**
 * Fails on an answer of the sign-in service with an error status: throws the ResponseException
 * (status and body) that the session code maps by status (401 ends the session, 403, 429, 500 …).
 */
suspend fun checkResponse(response: HttpResponse) {
    if (!response.status.isSuccess()) {
        val body = try {
            response.bodyAsText()
        } catch (e: Exception) {
            "<body failed decoding>"
        }
        throw ResponseException(response, body)
    }
}
