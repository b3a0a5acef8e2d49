/*
 * Exposes a tracer provider and context propagators; getTracer by default asks the provider for
 * its tracer.
 */
package telemetry;

import app.tracing.context.ContextPropagators;

import trace.Tracer;
import trace.TracerProvider;

public interface OpenTelemetry {
  
  default Tracer getTracer() {
    return getTracerProvider().getTracer();
  }
  
  TracerProvider getTracerProvider();
  
  ContextPropagators getPropagators();
}
