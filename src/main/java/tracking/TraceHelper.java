package tracking;

import app.crash.ErrorReporter;

/**
 * Screen-creation trace: each screen hands the join point of its onCreate here, which is logged to the error
 * reporter's breadcrumbs and counted as an activity transition. Written for the project (the first commit only
 * imports it, under several package spellings that point here).
 */
public final class TraceHelper {

    private TraceHelper() {
    }

    /** A screen's onCreate ran. */
    public static void trace(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onCreate", joinPoint);
    }

    /** Same as {@link #trace}. */
    public static void traceOnCreate(Object joinPoint) {
        trace(joinPoint);
    }

    /** Same as {@link #trace}. */
    public static void traceCreate(Object joinPoint) {
        trace(joinPoint);
    }

    /** Same as {@link #trace}. */
    public static void traceLifecycle(Object joinPoint) {
        trace(joinPoint);
    }

    /** Same as {@link #trace}. */
    public static void begin(Object joinPoint) {
        trace(joinPoint);
    }

    /** Same as {@link #trace}. */
    public static void beforeExecution(Object joinPoint) {
        trace(joinPoint);
    }

    /** Same as {@link #trace}. */
    public static void logEntry(Object joinPoint) {
        trace(joinPoint);
    }

    /** String concatenation as compiled Kotlin does it: a null on either side reads "null". */
    public static String concat(String left, Object right) {
        return String.valueOf(left) + right;
    }
}
