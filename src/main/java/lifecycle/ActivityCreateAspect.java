package lifecycle;

import app.crashlytics.aspect.CrashlyticsAspect;

import reflect.signature.Invocation;

/** The onCreate advice under the names woven screens call it by; logs through the first-commit {@link CrashlyticsAspect}. */
public class ActivityCreateAspect {


    public static void beforeOnCreate(Invocation jp) {
        CrashlyticsAspect.logOnCreate(jp);
    }

    public static void beforeCreate(Invocation jp) {
        beforeOnCreate(jp);
    }
}
