/*
 * Strategy that cuts traces longer than 1024 frames to exactly 1024, keeping the start and end.
 */
package app.stacktrace;

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

public final class TruncatingTrimmer implements StackTraceTrimmingStrategy {
    public final int maxFrames;

    public TruncatingTrimmer() {
        maxFrames = 1024;
    }

    // Keeps the head and the tail of the trace and drops the middle.
    @Override
    public final StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= this.maxFrames) {
            return stackTrace;
        }
        int limit = this.maxFrames;
        // The tail gets half and the head the rest: for 3000 frames, indices 0 to 511 and 2488 to
        // 2999 are kept.
        int tail = limit / 2;
        StackTraceElement[] trimmed = new StackTraceElement[this.maxFrames];
        System.arraycopy(stackTrace, 0, trimmed, 0, limit - tail);
        System.arraycopy(stackTrace, stackTrace.length - tail, trimmed, this.maxFrames - tail, tail);
        return trimmed;
    }
}
