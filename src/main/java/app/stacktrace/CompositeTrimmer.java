/*
 * Crashlytics stack trace strategy that passes traces of at most 1024 frames through unchanged and
 * otherwise tries the configured strategies in order, with a TruncatingTrimmer as the last resort.
 */
package app.stacktrace;

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

public final class CompositeTrimmer implements StackTraceTrimmingStrategy {
    public final StackTraceTrimmingStrategy[] trimmers;
    public final TruncatingTrimmer fallbackTrimmer;

    public CompositeTrimmer(StackTraceTrimmingStrategy... stackTraceTrimmers) {
        trimmers = stackTraceTrimmers;
        this.fallbackTrimmer = new TruncatingTrimmer();
    }

    // Applies the trimmers until the trace fits, then truncates whatever is still too long.
    @Override
    public final StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= 1024) {
            return stackTrace;
        }
        StackTraceElement[] trimmed = stackTrace;
        for (StackTraceTrimmingStrategy trimmer : trimmers) {
            StackTraceElement[] next;
            // Once a result has 1024 frames or fewer, the remaining trimmers are skipped.
            if (trimmed.length <= 1024) {
                next = trimmed;
            } else {
                next = trimmer.getTrimmedStackTrace(stackTrace);
            }
            trimmed = next;
        }
        // With no trimmers, or none that get below the limit, truncation caps the result at 1024
        // frames.
        return trimmed.length > 1024 ? this.fallbackTrimmer.getTrimmedStackTrace(trimmed) : trimmed;
    }
}
