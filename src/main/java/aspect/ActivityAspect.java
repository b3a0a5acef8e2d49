package aspect;

import lifecycle.ActivityCreateAspect;
import reflect.signature.Invocation;

/** The onCreate advice under the names other screens call it by; see {@link ActivityCreateAspect}. */
public final class ActivityAspect {

    private ActivityAspect() {
    }

    public static void advise(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }

    public static void recordJoinPoint(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }
}
