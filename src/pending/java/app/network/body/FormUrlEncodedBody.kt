/*
 * Builds a UTF-8 form-urlencoded body once, at construction, and serves the cached bytes, content
 * type and length. Each value of a multi-valued key becomes its own pair, and the pairs are joined
 * with "&".
 */
package app.network.body

import app.charset.CharsetHelpers
import io.ktor.http.content.OutgoingContent as Body
import app.net.FormData
import app.net.FormEncoding
import io.ktor.http.ContentType as MediaTypes

class FormUrlEncodedBody(val formData: FormData) : Body.ByteArrayBody() {
    private val bodyBytes: ByteArray

    private val contentType: MediaTypes

    private val contentLength: Long

    init {
        // Key a with values [1, 2] and key b with [3] give the pairs (a,1), (a,2), (b,3); a key
        // with no values contributes nothing.
        val formDataPairs: List<Pair<String, String>> =
            formData.entries().flatMap { entry ->
                entry.value.map { value ->
                    entry.key to value
                }
            }

        val encoded: String = formDataPairs.joinToString(
            separator = "&",
            transform = FormEncoding.ENTRY
        )

        bodyBytes = encoded.toByteArray(Charsets.UTF_8)

        // The length is the byte count of the UTF-8 encoding, so it matches what readBytes
        // returns.
        contentLength = bodyBytes.size.toLong()

        contentType = MediaTypes.Application.FormUrlEncoded.withCharsetName(
            CharsetHelpers.charsetName(Charsets.UTF_8)
        )
    }

    override fun contentType(): MediaTypes {
        return contentType
    }

    override fun contentLength(): Long {
        return contentLength
    }

    override fun readBytes(): ByteArray {
        return bodyBytes
    }
}
