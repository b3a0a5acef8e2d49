package jp.belvevio.edyapp.android.crashlytics.aspect;

/**
 * The crash-report aspect as the screens built on AspectJ join points call it ({@code aspectOf()} then its
 * methods); logs through {@link CrashReporter} (the error reporter's breadcrumbs). Written for the project: the first
 * commit only imports it under this name. (app.crashlytics.aspect.CrashlyticsAspect of the first commit does the same
 * for the app's own reflect.signature.Invocation join points.)
 */
public final class CrashlyticsAspect {

    private static final CrashlyticsAspect INSTANCE = new CrashlyticsAspect();

    private CrashlyticsAspect() {
    }

    /** @return the aspect */
    public static CrashlyticsAspect aspectOf() {
        return INSTANCE;
    }

    /** A view was clicked. */
    public void logClick(Object joinPoint) {
        CrashReporter.beforeOnClick(joinPoint);
    }

    /** A screen's onCreate ran. */
    public void logActivityCreate(Object joinPoint) {
        CrashReporter.beforeOnCreate(joinPoint);
    }

    /** Same as {@link #logClick}; also called on the class. */
    public static void beforeOnClick(Object joinPoint) {
        CrashReporter.beforeOnClick(joinPoint);
    }

    /** Same as {@link #logActivityCreate}; also called on the class. */
    public static void beforeOnCreate(Object joinPoint) {
        CrashReporter.beforeOnCreate(joinPoint);
    }
}
