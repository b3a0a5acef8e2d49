package app.tracing.context;

import app.tracing.CurrentContext;

public interface TextMapPropagator {
  /**
   * Writes the given context into carrier; the carrier's type is left to implementations.
   */
  void inject(CurrentContext context, Object carrier);
}
