package analytics

import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts event payloads to the tracking [endpoint] (written for the project). [timeoutMillis] < 0 takes 30 s;
 * [useCookies] keeps the default cookie handler.
 */
class HttpClient(val endpoint: String, timeoutMillis: Int, val useCookies: Boolean) {
    val timeout: Int = if (timeoutMillis < 0) 30000 else timeoutMillis

    /** Sends [body] as a form post; [onSuccess] or [onFailure] gets the outcome (status code or exception). */
    fun send(body: ByteArray, onSuccess: (Int) -> Unit, onFailure: (Exception) -> Unit) {
        try {
            val connection = URL(endpoint).openConnection() as HttpURLConnection
            val code = try {
                connection.connectTimeout = timeout
                connection.readTimeout = timeout
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.useCaches = false
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body) }
                connection.responseCode
            } finally {
                connection.disconnect()
            }
            if (code in 200..299) onSuccess(code) else onFailure(java.io.IOException("HTTP $code"))
        } catch (e: Exception) {
            onFailure(e)
        }
    }
}
