package trace;

/** Hands out the tracer of an OpenTelemetry instance. */
public interface TracerProvider {
    Tracer getTracer();
}
