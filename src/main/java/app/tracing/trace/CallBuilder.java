package app.tracing.trace;

/** Builds a span. */
public interface CallBuilder {
    CallBuilder setKind(CallKind kind);

    /** The span starts a trace of its own instead of joining the current one. */
    CallBuilder setNoParent();

    HttpCall startSpan();
}
