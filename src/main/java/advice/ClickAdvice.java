package advice;

import app.crashlytics.aspect.CrashlyticsAspect;

import reflect.signature.Invocation;

/** The onClick advice under the name woven screens call it by; logs through the first-commit {@link CrashlyticsAspect}. */
public class ClickAdvice {


    public static void beforeClick(Invocation jp) {
        CrashlyticsAspect.logOnClick(jp);
    }

    public static void before(Invocation jp) {
        beforeClick(jp);
    }
}
