package app.tracing.trace;

import app.attributes.Attributes;
import io.opentelemetry.context.Scope;

/** A span: one traced unit of work (a sign-in step or one HTTP call). */
public interface HttpCall {
    HttpCall setAllAttributes(Attributes attributes);

    /** Adds a named event carrying the attributes. */
    HttpCall addEvent(Attributes attributes, String name);

    HttpCall setStatus(CallStatus status);

    HttpCall recordException(Throwable exception);

    /** Readies the span for an error outcome (before setStatus(ERROR) and recordException). */
    void prepareError();

    void end();

    /** Makes this span current until the returned scope is closed. */
    Scope makeCurrent();
}
