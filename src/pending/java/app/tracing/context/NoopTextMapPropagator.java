package app.tracing.context;

import app.tracing.CurrentContext;

public final class NoopTextMapPropagator implements TextMapPropagator {
  public static final NoopTextMapPropagator INSTANCE = new NoopTextMapPropagator();

  /**
   * Leaves the carrier untouched whatever context is passed, including null.
   */
  @Override
  public void inject(CurrentContext context, Object carrier) {
    // no-op
  }

  @Override
  public String toString() {
    return "NoopTextMapPropagator";
  }
}
