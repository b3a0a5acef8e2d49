package tracking;

import lifecycle.ActivityCreateAspect;
import reflect.signature.Invocation;

/** The onCreate advice under the name other screens call it by; see {@link ActivityCreateAspect}. */
public final class OnCreateAspect {

    private OnCreateAspect() {
    }

    public static void beforeOnCreate(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }
}
