package app.stacktrace;

public final class CompositeTrimmer implements StackTraceTrimmer {
    public final StackTraceTrimmer[] trimmers;
    public final TruncatingTrimmer fallbackTrimmer;

    public CompositeTrimmer(StackTraceTrimmer... stackTraceTrimmers) {
        trimmers = stackTraceTrimmers;
        this.fallbackTrimmer = new TruncatingTrimmer();
    }

    // Applies the trimmers until the trace fits, then truncates whatever is still too long.
    @Override
    public final StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        // 1024 frames is the size limit; a trace within it is returned untouched.
        if (stackTrace.length <= 1024) {
            return stackTrace;
        }
        StackTraceElement[] trimmed = stackTrace;
        for (StackTraceTrimmer trimmer : trimmers) {
            StackTraceElement[] next;
            // Once a trimmer has brought the trace within the limit, the remaining trimmers are
            // skipped.
            if (trimmed.length <= 1024) {
                next = trimmed;
            } else {
                next = trimmer.trim(stackTrace);
            }
            trimmed = next;
        }
        // The truncating fallback keeps the result at no more than 1024 frames.
        return trimmed.length > 1024 ? this.fallbackTrimmer.trim(trimmed) : trimmed;
    }
}
