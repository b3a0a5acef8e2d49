/*
 * Holds the TextMapPropagator used to write tracing context into carriers. DEFAULT uses the no-op
 * propagator, so nothing is written unless another instance is built.
 */
package app.tracing.context;

public final class DefaultContextPropagators implements ContextPropagators {
  public static final DefaultContextPropagators DEFAULT =
      new DefaultContextPropagators(NoopTextMapPropagator.INSTANCE);

  public final TextMapPropagator textMapPropagator;

  public DefaultContextPropagators(TextMapPropagator textMapPropagator) {
    this.textMapPropagator = textMapPropagator;
  }

  @Override
  public String toString() {
    return "DefaultContextPropagators{" + "textMapPropagator=" + textMapPropagator + "}";
  }
}
