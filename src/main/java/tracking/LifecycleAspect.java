package tracking;

import lifecycle.ActivityCreateAspect;
import reflect.signature.Invocation;

/** The onCreate advice under the names other screens call it by; see {@link ActivityCreateAspect}. */
public final class LifecycleAspect {

    private LifecycleAspect() {
    }

    public static void beforeOnCreate(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }

    public static void before(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }
}
