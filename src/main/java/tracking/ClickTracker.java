package tracking;

import app.crash.ErrorReporter;

/**
 * Click trace: click listeners hand the join point of their onClick here, which is logged to the error reporter's
 * breadcrumbs. Written for the project (the first commit only imports it, under several package spellings that point
 * here).
 */
public final class ClickTracker {

    private ClickTracker() {
    }

    /** A view was clicked. */
    public static void track(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onClick", joinPoint);
    }

    /** Same as {@link #track}. */
    public static void record(Object joinPoint) {
        track(joinPoint);
    }

    /** Same as {@link #track}. */
    public static void trackClick(Object joinPoint) {
        track(joinPoint);
    }

    /** Same as {@link #track}. */
    public static void beforeClick(Object joinPoint) {
        track(joinPoint);
    }

    /** Same as {@link #track}. */
    public static void beforeOnClick(Object joinPoint) {
        track(joinPoint);
    }
}
