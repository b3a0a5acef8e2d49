/*
 * Builds and runs one HTTP call synchronously. The method comes from kind, and the query
 * parameters are appended to the parsed url. Headers, and an optional multipart body collected by
 * addFormField and addFilePart, are added before execute2 runs the call. The call goes through
 * HTTP_CLIENT, shared by every instance, and the status code, body text and headers are copied
 * into an HttpResponse.
 */
package app.net.upload

import i8.A_2
import i8.C_2
import i8.G_2
import i8.d_2
import i8.v_2
import i8.y_2
import i8.z_2

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class HttpRequest(val kind: HttpMethod, val url: String, val queryParams: Map<String, String>) {
    var multipartBuilder: z_2.a_2? = null

    /**
     * A HashMap, so adding a key twice keeps only the last value.
     */
    val headers = HashMap<String, String>()

    @Throws(IOException::class)
    fun execute2(): HttpResponse {
        val builder = C_2.a_2()
        val cacheControlBuilder = d_2.a_2()
        cacheControlBuilder.a = true
        val cacheControl = cacheControlBuilder.a()

        // If the built Cache-Control value renders as empty, the header is removed rather than
        // sent empty.
        if (cacheControl.toString().isEmpty()) {
            builder.e("Cache-Control")
        } else {
            builder.b("Cache-Control", cacheControl.toString())
        }

        var parsedUrl: v_2? = null
        try {
            val urlParser = v_2.a_2()
            urlParser.e(null, url)
            parsedUrl = urlParser.b()
        } catch (e: IllegalArgumentException) {
            // an unparsable URL is reported as an IOException carrying the parse error
            throw IOException("Invalid URL: $url", e)
        }

        val urlBuilder = parsedUrl!!.f()

        for ((key, value) in queryParams) {
            urlBuilder.a(key, value)
        }

        builder.a = urlBuilder.b()

        for ((key, value) in headers) {
            builder.b(key, value)
        }

        // A body exists only if a form field or file part was added. Otherwise null is passed with
        // the method name.
        val body = if (multipartBuilder == null) null else multipartBuilder!!.a()
        builder.d(kind.name, body)

        val request = builder.a()
        val response = HTTP_CLIENT.a(request).execute()

        // A null h leaves the body null instead of failing.
        val responseString = response.h?.string()
        val httpResponse = HttpResponse()
        httpResponse.code = response.d
        httpResponse.body = responseString
        httpResponse.headers = response.g

        return httpResponse
    }

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    fun addFormField(name: String, value: String) {
        if (multipartBuilder == null) {
            // Created lazily on the first part, with z_2.f applied. Later parts are appended in
            // call order.
            multipartBuilder = z_2.a_2().apply { b(z_2.f) }
        }

        multipartBuilder!!.c.add(z_2.c_2.a_2.a(name, null, G_2.a_2.a(value, null)))
    }

    fun addFilePart(fieldName: String, fileName: String?, uploadFile: File) {
        // Every file part is sent with the type application/octet-stream, whatever the file holds.
        val body = G_2.create(y_2.a_2.b("application/octet-stream"), uploadFile)

        if (multipartBuilder == null) {
            multipartBuilder = z_2.a_2().apply { b(z_2.f) }
        }

        multipartBuilder!!.c.add(z_2.c_2.a_2.a(fieldName, fileName, body))
    }

    companion object {

        val HTTP_CLIENT: A_2

        init {
            val clientBuilder = A_2().b()
            // Converts 10000 ms by j8.b_2.b into the builder's x field, shared by all requests
            // through HTTP_CLIENT.
            clientBuilder.x = j8.b_2.b(10000L, TimeUnit.MILLISECONDS)
            HTTP_CLIENT = A_2(clientBuilder)
        }
    }
}
