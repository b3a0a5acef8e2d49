/*
 * Provides one shared OpenTelemetry instance that hands out the default tracer provider and the
 * default context propagators. The static block reads the propagators before building INSTANCE.
 */
package telemetry;

import app.tracing.context.ContextPropagators;
import app.tracing.context.DefaultContextPropagators;

import trace.DefaultTracerProvider;
import trace.TracerProvider;

public final class DefaultOpenTelemetry implements OpenTelemetry {

  public static final DefaultOpenTelemetry INSTANCE;

  static {
    // Reads the propagators so their class is initialized before the instance.
    DefaultContextPropagators propagators = DefaultContextPropagators.DEFAULT;
    INSTANCE = new DefaultOpenTelemetry();
  }

  public DefaultOpenTelemetry() {
    // This read only touches the propagators' class; the local variable is not used.
    DefaultContextPropagators propagators = DefaultContextPropagators.DEFAULT;
  }

  @Override
  public final TracerProvider getTracerProvider() {
    return DefaultTracerProvider.INSTANCE;
  }

  @Override
  public final ContextPropagators getPropagators() {
    return DefaultContextPropagators.DEFAULT;
  }

  @Override
  public final String toString() {
    // The text shows the propagators through their own toString.
    return "DefaultOpenTelemetry{propagators=" + DefaultContextPropagators.DEFAULT + "}";
  }
}
