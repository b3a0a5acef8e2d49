/*
 * Interface with one method: spanBuilder returns a CallBuilder for a span name.
 */
package trace;

import app.tracing.trace.CallBuilder;

/** Creates spans. */
public interface Tracer {
    CallBuilder spanBuilder(String spanName);
}
