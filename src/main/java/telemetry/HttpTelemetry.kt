package telemetry

import app.logging.injectTraceContext
import app.logging.recordException
import app.logging.traceResponse
import app.tracing.context.TextMapPropagator
import app.tracing.trace.HttpCall
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse

/** The HTTP tracing steps of one traced call, as the session manager calls them. */
object HttpTelemetry {

    /** Puts the span's trace context (and, when [enabled], the request details) on the request. */
    fun injectContext(request: HttpRequestBuilder, propagator: TextMapPropagator, span: HttpCall, enabled: Boolean) =
        injectTraceContext(request, propagator, span, enabled)

    /** Records the response on the span and hands it back. */
    suspend fun recordResponse(response: HttpResponse, span: HttpCall, enabled: Boolean): HttpResponse =
        response.traceResponse(span, enabled)

    /** Marks the span failed with [e] and ends it. */
    fun recordException(e: Exception, span: HttpCall) = e.recordException(span)
}
