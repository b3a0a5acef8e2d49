/*
 * Propagator whose inject does nothing, shared through INSTANCE, which
 * DefaultContextPropagators.DEFAULT uses.
 */
package app.tracing.context;

import io.opentelemetry.context.Context;

public final class NoopTextMapPropagator implements TextMapPropagator {
  public static final NoopTextMapPropagator INSTANCE = new NoopTextMapPropagator();

  @Override
  public void inject(Context context, Object carrier) {
    // no-op
  }

  @Override
  public String toString() {
    return "NoopTextMapPropagator";
  }
}
