/*
 * Resolves hostnames for OkHttp by returning every address the platform reports, and turns network
 * and Ktor client exceptions into the auth layer's own error types. The companion's mapException
 * handles failures: connection errors, socket timeouts and request timeouts are mapped directly.
 * Response exceptions become a timeout when a socket timeout sits three causes deep, and otherwise
 * go to toApiException, which sorts them by HTTP status. Exceptions of any other type are returned
 * unchanged.
 */
package app.auth.request

import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ResponseException
import io.ktor.http.HttpStatusCode
import java.net.ConnectException as ConnectionException
import okhttp3.Dns
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class DnsResolver : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            InetAddress.getAllByName(hostname).toList()
        } catch (exception: NullPointerException) {
            // The platform resolver can throw NullPointerException, so it is rethrown as
            // UnknownHostException with the original as cause, the failure type OkHttp's Dns
            // contract expects.
            throw UnknownHostException(
                "Broken system behaviour for dns lookup of $hostname"
            ).initCause(
                exception
            )
        }
    }

    companion object {
        fun mapException(baseUrl: String, exception: Exception): Exception {
            // A ResponseException whose third-level cause is a socket timeout counts as a timeout
            // rather than by status, and the new SocketTimeoutException carries only the outer
            // message.
            return when (exception) {
                is ConnectionException ->
                    ServiceConfigurationException(baseUrl, exception)
                is SocketTimeoutException ->
                    TimeoutException(cause = exception)
                is HttpRequestTimeoutException ->
                    TimeoutException(cause = exception)
                is ResponseException -> when (
                    exception.cause?.cause?.cause
                ) {
                    is SocketTimeoutException ->
                        TimeoutException(
                            cause =
                            SocketTimeoutException(exception.message)
                        )
                    else ->
                        exception.toApiException()
                }
                else ->
                    exception
            }
        }

        /**
         * Unauthorized or Forbidden gives a session error, RequestTimeout a timeout and
         * TooManyRequests too many attempts. Any other status keeps its numeric code.
         */
        fun ResponseException.toApiException(): AuthError {
            val response = response
            return when (response.status) {
                // 401 and 403 give the same session error, whose message holds the code, e.g. "API
                // failed with status code 403".
                HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                    SessionException(
                        "API failed with status code ${response.status.value}",
                        this
                    )
                HttpStatusCode.RequestTimeout ->
                    TimeoutException(cause = this)
                HttpStatusCode.TooManyRequests ->
                    TooManyAttemptsException(this)
                else ->
                    HttpStatusAuthError(response.status.value, this, null, 4)
            }
        }
    }
}
