/*
 * These helpers record one HTTP call on a tracing span. injectTraceContext runs before sending: it
 * writes the span's context into the request through the propagator and adds a request event.
 * traceResponse adds a response event, sets the span status from the status code and ends the
 * span. recordException marks the span failed and ends it when no response arrives. Because both
 * end the span, only one of them should run per span. The telemetry flag decides whether the full
 * request dump and the response body are recorded.
 */
package app.logging

import app.attributes.AttributesBuilderImpl
import io.ktor.http.content.OutgoingContent as Body
import app.network.client.checkSuccessStatus
import io.ktor.client.request.HttpRequestBuilder as BodyBuilder
import app.tracing.context.TextMapPropagator
import io.opentelemetry.context.Context as CurrentContext
import app.tracing.trace.CallStatus
import app.tracing.trace.HttpCall
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.HttpResponse

/**
 * Error preparation, status and the exception are all recorded before end, since a span may take
 * no changes once it has ended.
 */
fun Exception.recordException(span: HttpCall) {
    span.prepareError()
    span.setStatus(CallStatus.ERROR)
    span.recordException(this)
    span.end()
}

fun injectTraceContext(
    request: BodyBuilder,
    textMapPropagator: TextMapPropagator,
    span: HttpCall,
    httpRequestTelemetryAllowed: Boolean
) {
    // The span is current only while injecting, so CurrentContext.current() returns its context;
    // use closes the scope even if inject throws.
    span.makeCurrent().use {
        textMapPropagator.inject(
            CurrentContext.current(),
            request
        )
    }

    val attributesBuilder: AttributesBuilderImpl =
        AttributesBuilderImpl()

    attributesBuilder.put(
        AnalyticsKeys.primaryKey,
        request.method.value
    )

    attributesBuilder.put(
        AnalyticsKeys.secondaryKey,
        request.url.host
    )

    if (httpRequestTelemetryAllowed) {
        // The body is read with as?, so a body that is not OutgoingContent prints as "body=null".
        val requestMessage: String =
            "TraceRequestData=(" +
                    "url=${request.url}," +
                    "method=${request.method}," +
                    "headers=${request.headers.entries()}," +
                    "body=${request.body as? Body}," +
                    "attributes=${request.attributes.allKeys.size}" +
                    ")"

        attributesBuilder.put(
            AnalyticsKeys.secondaryKey,
            requestMessage
        )
    }

    span.addEvent(
        attributesBuilder.build(),
        LogEvent.API_REQUEST.name
    )
}

suspend fun HttpResponse.traceResponse(
    span: HttpCall,
    httpRequestTelemetryAllowed: Boolean
): HttpResponse {

    val attributes = AttributesBuilderImpl()

    // The status code is stored as a Long, so 404 is stored as 404L.
    attributes.put(
        AnalyticsKeys.tertiaryKey,
        status.value.toLong()
    )

    if (httpRequestTelemetryAllowed) {
        // Reading the body as UTF-8 text happens only when the flag allows it.
        attributes.put(
            AnalyticsKeys.apiResponseKey,
            bodyAsText(Charsets.UTF_8)
        )
    }

    span.addEvent(
        attributes.build(),
        LogEvent.API_RESPONSE.name
    )

    // checkSuccessStatus throws for any code outside 200..299, so 302 sets ERROR. The exception is
    // swallowed and the response is still returned, and finally ends the span on both paths.
    try {
        checkSuccessStatus()
        span.setStatus(CallStatus.OK)
    } catch (error: Exception) {
        span.setStatus(CallStatus.ERROR)
        if (httpRequestTelemetryAllowed) {
            span.recordException(error)
        }
    } finally {
        span.end()
    }
    return this
}
