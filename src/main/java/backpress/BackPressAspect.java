/*
 * Sends every back-press call to CrashlyticsAspect.logOnBackPressed. The extra static entry points
 * each delegate to beforeBackPressed, so a change to the logging there reaches every name.
 */
package backpress;

import app.crashlytics.aspect.CrashlyticsAspect;

import reflect.signature.Invocation;

/** The onBackPressed advice under the names woven screens call it by; logs through the first-commit {@link CrashlyticsAspect}. */
public class BackPressAspect {


    /**
     * A single eagerly built instance, returned by both aspectOf and getInstance.
     */
    private static final BackPressAspect INSTANCE = new BackPressAspect();

    public static BackPressAspect aspectOf() {
        return INSTANCE;
    }

    public static BackPressAspect getInstance() {
        return INSTANCE;
    }

    public static void beforeBackPressed(Invocation jp) {
        CrashlyticsAspect.logOnBackPressed(jp);
    }

    public static void record(Invocation jp) {
        beforeBackPressed(jp);
    }

    public static void beforeOnBackPressed(Invocation jp) {
        beforeBackPressed(jp);
    }

    public static void handleBackPressed(Invocation jp) {
        beforeBackPressed(jp);
    }

    public static void aroundOnBackPressed(Invocation jp) {
        beforeBackPressed(jp);
    }

    public static void trace(Invocation jp) {
        beforeBackPressed(jp);
    }
}
