package common;

import lifecycle.ActivityCreateAspect;
import reflect.signature.Invocation;

/** The onCreate advice under the name some screens call it by; see {@link ActivityCreateAspect}. */
public final class CreateTracker {

    private CreateTracker() {
    }

    public static void record(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }
}
