package jp.belvevio.edyapp.android.crashlytics.aspect;

import app.crash.ErrorReporter;

/**
 * Crash-report aspect of the screens: the join points of onCreate and clicks are logged to the error reporter's
 * breadcrumbs, and caught errors are recorded ({@link #record}). Written for the project (the first commit only
 * imports it, under two package spellings). Callers fetch the aspect first ({@link #aspectOf} / {@link #getInstance}).
 */
public final class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    /** @return the aspect */
    public static CrashReporter aspectOf() {
        return INSTANCE;
    }

    /** @return the aspect */
    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /** A screen's onCreate ran. */
    public static void beforeOnCreate(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onCreate", joinPoint);
    }

    /** Same as {@link #beforeOnCreate}. */
    public static void logExecution(Object joinPoint) {
        beforeOnCreate(joinPoint);
    }

    /** Same as {@link #beforeOnCreate}. */
    public static void logMethod(Object joinPoint) {
        beforeOnCreate(joinPoint);
    }

    /** Same as {@link #beforeOnCreate}. */
    public static void logMethodExecution(Object joinPoint) {
        beforeOnCreate(joinPoint);
    }

    /** Same as {@link #beforeOnCreate}. */
    public static void recordCreate(Object joinPoint) {
        beforeOnCreate(joinPoint);
    }

    /** A view was clicked. */
    public static void beforeOnClick(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onClick", joinPoint);
    }

    /** Same as {@link #beforeOnClick}. */
    public static void logClick(Object joinPoint) {
        beforeOnClick(joinPoint);
    }

    /** Same as {@link #beforeOnClick}. */
    public static void recordClick(Object joinPoint) {
        beforeOnClick(joinPoint);
    }

    /** Records a caught error (non-fatal). */
    public static void record(Throwable throwable) {
        ErrorReporter.getInstance().record(throwable);
    }
}
