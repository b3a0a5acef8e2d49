/*
 * Returns the request block for the revoke form post. The block injects trace context for the
 * given span using the container's propagator and enabled flag.
 */
package r10.one.auth

import io.ktor.client.request.HttpRequestBuilder
import app.tracing.trace.HttpCall as Span
import tracing.injectTraceContext
import tracing.propagator

internal fun AuthSessionImpl.RevokeFormSubmitter(span: Span): HttpRequestBuilder.() -> Unit {
    return {
        val finalPropagator = propagator(requestFactory)
        val enabled = requestFactory.enabled
        injectTraceContext(this, finalPropagator, span, enabled)
    }
}
