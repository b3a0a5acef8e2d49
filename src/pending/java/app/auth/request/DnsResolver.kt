package app.auth.request

import H3.X_2
import H3.f0_2
import Q3.B_2
import app.connection.ConnectionException
import i8.p_2
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class DnsResolver : p_2 {
    /**
     * A NullPointerException from the lookup is rethrown as UnknownHostException with the original
     * cause. Callers then only handle the usual lookup failure.
     */
    override fun a(hostname: String): List<InetAddress> {
        return try {
            InetAddress.getAllByName(hostname).toList()
        } catch (exception: NullPointerException) {
            throw UnknownHostException(
                "Broken system behaviour for dns lookup of $hostname"
            ).initCause(
                exception
            )
        }
    }

    companion object {
        fun mapException(baseUrl: String, exception: Exception): Exception {
            // Exceptions that match no branch are returned unchanged.
            return when (exception) {
                is ConnectionException ->
                    ServiceConfigurationException(baseUrl, exception)
                is SocketTimeoutException ->
                    TimeoutException(null, exception)
                is X_2 ->
                    TimeoutException(null, exception)
                is f0_2 -> when (
                    exception.cause?.cause?.cause
                ) {
                    is SocketTimeoutException ->
                        TimeoutException(
                            null,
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
         * Status k or l gives a session error, m a timeout and n too many attempts. Any other
         * status keeps its numeric code.
         */
        fun f0_2.toApiException(): AuthError {
            val response = a
            return when (response.g()) {
                B_2.k, B_2.l ->
                    SessionException(
                        "API failed with status code ${response.g().a}",
                        this
                    )
                B_2.m ->
                    TimeoutException(null, this)
                B_2.n ->
                    TooManyAttemptsException(this)
                else ->
                    HttpStatusAuthError(response.g().a, this)
            }
        }
    }
}
