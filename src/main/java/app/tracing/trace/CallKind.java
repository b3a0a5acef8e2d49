package app.tracing.trace;

/** Role of a span in a call: CLIENT for the outgoing requests of the sign-in client. */
public enum CallKind {
    INTERNAL, SERVER, CLIENT, PRODUCER, CONSUMER
}
