package app.network.client

import app.plugins.HttpResponseException
import io.ktor.client.statement.HttpResponse

/**
 * Throws HttpResponseException for any status outside 200–299. 2xx returns normally.
 */
fun HttpResponse.checkSuccessStatus() {
    val errorCode = errorCode()

    if (errorCode.code !in 200 until 300) {
        throw HttpResponseException(this, "")
    }
}
