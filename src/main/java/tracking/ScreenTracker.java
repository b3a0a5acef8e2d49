package tracking;

import app.crash.ErrorReporter;

/**
 * Screen trace for back presses (and screen creation, {@link #record}): the join point is logged to the error
 * reporter's breadcrumbs. Written for the project (the first commit only imports it, under two package spellings).
 * Callers fetch the aspect first ({@link #getInstance} / {@link #aspectOf}), then call its static methods.
 */
public final class ScreenTracker {

    private static final ScreenTracker INSTANCE = new ScreenTracker();

    private ScreenTracker() {
    }

    /** @return the tracker */
    public static ScreenTracker getInstance() {
        return INSTANCE;
    }

    /** @return the tracker */
    public static ScreenTracker aspectOf() {
        return INSTANCE;
    }

    /** The back key was pressed on a screen. */
    public static void track(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onBackPressed", joinPoint);
    }

    /** Same as {@link #track}. */
    public static void trace(Object joinPoint) {
        track(joinPoint);
    }

    /** Same as {@link #track}. */
    public static void trackBackKey(Object joinPoint) {
        track(joinPoint);
    }

    /** Same as {@link #track}. */
    public static void trackBackPressed(Object joinPoint) {
        track(joinPoint);
    }

    /** Same as {@link #track}. */
    public static void traceBackPressed(Object joinPoint) {
        track(joinPoint);
    }

    /** A screen's onCreate ran. */
    public static void record(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onCreate", joinPoint);
    }
}
