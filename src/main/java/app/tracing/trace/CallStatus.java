package app.tracing.trace;

/** Outcome recorded on a span. */
public enum CallStatus {
    UNSET, OK, ERROR
}
