/*
 * Bridges a callback-style HTTP call to a continuation. A failure resumes the continuation with an
 * error: wrapped exceptions are unwrapped and socket timeouts are rewritten first. A response
 * resumes it with success. Failures are dropped once the continuation is cancelled, and responses
 * are dropped when the call's q is set.
 */
package app.http

import F3.m_2
import H3.a0_2
import H3.c0_2
import L3.e_2
import Q7.h_2
import Q7.i_2
import i8.H_2
import i8.f_2
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.Result

class HttpCallCallback(
    requestData: e_2,
    continuation: i_2<H_2>
) : f_2 {
    val requestData: e_2
    val continuation: h_2<H_2>

    init {
        this.requestData = requestData
        this.continuation = continuation
    }

    override fun onFailure(call: i8.e_2, cause: IOException) {
        if (continuation.isCancelled) {
            return
        }

        // Unwrap wrapped exceptions and map socket timeouts to request-specific timeout errors
        val ex: Throwable = when (cause) {
            is m_2 -> cause.cause ?: cause
            is SocketTimeoutException -> {
                val message = cause.message
                // When the message is null or b() is false, c0_2.a builds the error. Otherwise a
                // connect-timeout error names the url and connect_timeout, or "unknown" when
                // absent.
                if (message == null || !message.b()) {
                    c0_2.a(requestData, cause)
                } else {
                    G3.a_2(
                        "Connect timeout has expired [url=${requestData.a}, connect_timeout=${(requestData.a() as a0_2.a_2?)?.b ?: "unknown"} ms]",
                        cause
                    )
                }
            }
            else -> cause
        }

        continuation.resumeWith(Result.failure(ex))
    }

    override fun onResponse(call: i8.e_2, response: H_2) {
        // The cast throws ClassCastException for any other call type.
        if (!(call as m8.e_2).q) {
            continuation.resumeWith(Result.success(response))
        }
    }
}
