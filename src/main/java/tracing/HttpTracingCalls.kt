/*
 * Re-exposes the app.logging HTTP tracing helpers as static functions of the Java class
 * HttpTracingCalls, each passing the receiver as the first argument. Functions that take a config
 * build a new TelemetryTracer from it on every call. The import aliases stop the wrappers with the
 * same names from resolving to themselves.
 */
@file:JvmName("HttpTracingCalls")

package tracing

import app.logging.AuthStep
import app.logging.TelemetryTracer
import app.logging.TelemetryTracerContainer
import app.logging.injectTraceContext as injectTraceContextInto
import app.logging.recordException as recordExceptionOn
import app.logging.traceResponse as traceResponseOn
import app.tracing.context.TextMapPropagator
import app.tracing.trace.HttpCall
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse

/*
 * The sign-in code calls the HTTP tracing helpers of app.logging (HttpTracing.kt, TelemetryTracer)
 * in their static form: with the receiver as first argument, and on TelemetryTracer's companion.
 */

fun TelemetryTracer.Companion.startSpan(
    config: TelemetryTracerContainer,
    step: AuthStep,
    clientId: String? = null,
    easyId: String? = null,
): HttpCall = TelemetryTracer(config).startSpan(step, clientId, easyId)

/**
 * Companion form of textMapPropagator. A caller that already holds a tracer can use
 * propagator(tracer) and build nothing.
 */
fun TelemetryTracer.Companion.textMapPropagator(config: TelemetryTracerContainer): TextMapPropagator =
    TelemetryTracer(config).textMapPropagator()

fun injectTraceContext(
    requestBuilder: HttpRequestBuilder,
    propagator: TextMapPropagator,
    context: HttpCall,
    allowSensitiveData: Boolean,
) = injectTraceContextInto(requestBuilder, propagator, context, allowSensitiveData)

/**
 * Suspends until the wrapped traceResponse finishes, and returns the response that call gives
 * back.
 */
suspend fun traceResponse(response: HttpResponse, span: HttpCall, allowSensitiveData: Boolean): HttpResponse =
    response.traceResponseOn(span, allowSensitiveData)

fun recordException(exception: Exception, span: HttpCall) = exception.recordExceptionOn(span)

/**
 * Top-level twin of the companion startSpan. clientId and easyId default to null when omitted.
 */
fun startSpan(
    config: TelemetryTracerContainer,
    step: AuthStep,
    clientId: String? = null,
    easyId: String? = null,
): HttpCall = TelemetryTracer(config).startSpan(step, clientId, easyId)

fun TelemetryTracerContainer.textMapPropagator(): TextMapPropagator = TelemetryTracer(this).textMapPropagator()

fun propagator(config: TelemetryTracerContainer): TextMapPropagator = TelemetryTracer(config).textMapPropagator()

/**
 * Reuses the given tracer instead of building one from a config.
 */
fun propagator(tracer: TelemetryTracer): TextMapPropagator = tracer.textMapPropagator()
