/*
 * Throws ResponseException with an empty message for any status outside 200..299; 204 passes and
 * 304 throws.
 */
package app.network.client

import io.ktor.client.plugins.ResponseException as HttpResponseException
import io.ktor.client.statement.HttpResponse

fun HttpResponse.checkSuccessStatus() {
    val errorCode = status

    if (errorCode.value !in 200 until 300) {
        throw HttpResponseException(this, "")
    }
}
