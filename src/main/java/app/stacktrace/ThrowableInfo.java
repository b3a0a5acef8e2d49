/*
 * Snapshot of a Throwable holding its class name, localized message and trimmed stack trace, built
 * for each level of the cause chain with the same trimming strategy.
 */
package app.stacktrace;

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

public final class ThrowableInfo {
    public final ThrowableInfo cause;
    public final String className;
    public final String message;
    public final StackTraceElement[] stackTrace;

    public ThrowableInfo(Throwable throwable, StackTraceTrimmingStrategy stackTraceTrimmer) {
        ThrowableInfo causeInfo;
        this.message = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();
        this.stackTrace = stackTraceTrimmer.getTrimmedStackTrace(throwable.getStackTrace());
        // Recursion stops at the first null cause, so the nesting depth equals the number of
        // causes.
        Throwable causeThrowable = throwable.getCause();
        if (causeThrowable != null) {
            causeInfo = new ThrowableInfo(causeThrowable, stackTraceTrimmer);
        } else {
            causeInfo = null;
        }
        this.cause = causeInfo;
    }
}
