/*
 * Contract for writing a tracing Context into a carrier object.
 */
package app.tracing.context;

import io.opentelemetry.context.Context;

public interface TextMapPropagator {
  void inject(Context context, Object carrier);
}
