/*
 * Kotlin extensions that read or write the Content-Type header on ktor messages and request
 * builders. Reading parses the header, and a missing header gives null.
 */
package app.net

import io.ktor.client.request.HttpRequestBuilder as BodyBuilder
import io.ktor.http.ContentType as MediaTypes
import io.ktor.http.HttpMessage as Response

fun Response.getContentType(): MediaTypes? {
    val ct = headers["Content-Type"]
    return if (ct != null) MediaTypes.parse(ct) else null
}

fun BodyBuilder.setContentType(type: MediaTypes) {
    headers["Content-Type"] = type.toString()
}
