/*
 * getTracer hands out one shared tracer whose builders ignore kind and parent settings and start
 * the single shared no-op call, so every span of this provider is the same object.
 */
package trace;

import app.attributes.Attributes;
import app.tracing.trace.CallBuilder;
import app.tracing.trace.CallKind;
import app.tracing.trace.CallStatus;
import app.tracing.trace.HttpCall;
import io.opentelemetry.context.Scope;

/**
 * The tracer provider of the no-op OpenTelemetry (DefaultOpenTelemetry): its spans record nothing
 * and export nothing, so tracing costs nothing when no telemetry is configured.
 */
public final class DefaultTracerProvider implements TracerProvider {
    public static final DefaultTracerProvider INSTANCE = new DefaultTracerProvider();

    /**
     * Every setter returns this same instance so call chains keep working, and makeCurrent returns
     * Scope.noop() so a try-with-resources scope closes without effect.
     */
    private static final HttpCall NOOP_CALL = new HttpCall() {
        @Override public HttpCall setAllAttributes(Attributes attributes) { return this; }
        @Override public HttpCall addEvent(Attributes attributes, String name) { return this; }
        @Override public HttpCall setStatus(CallStatus status) { return this; }
        @Override public HttpCall recordException(Throwable exception) { return this; }
        @Override public void prepareError() { }
        @Override public void end() { }
        @Override public Scope makeCurrent() { return Scope.noop(); }
        @Override public String toString() { return "NoopSpan"; }
    };

    /**
     * A lambda for Tracer's single method: each spanName gets a fresh builder, but the name is
     * dropped.
     */
    private static final Tracer NOOP_TRACER = spanName -> new CallBuilder() {
        @Override public CallBuilder setKind(CallKind kind) { return this; }
        @Override public CallBuilder setNoParent() { return this; }
        @Override public HttpCall startSpan() { return NOOP_CALL; }
    };

    @Override
    public Tracer getTracer() {
        return NOOP_TRACER;
    }
}
