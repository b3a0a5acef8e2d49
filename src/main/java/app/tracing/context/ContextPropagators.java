package app.tracing.context;

/** The propagators of an OpenTelemetry instance (see DefaultContextPropagators). */
public interface ContextPropagators {
}
