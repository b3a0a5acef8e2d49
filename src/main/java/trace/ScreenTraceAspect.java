package trace;

import lifecycle.ActivityCreateAspect;
import reflect.signature.Invocation;

/** The advice under the name some screens call it by; see {@link ActivityCreateAspect}. */
public final class ScreenTraceAspect {

    private ScreenTraceAspect() {
    }

    public static void beforeOnCreate(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }
}
