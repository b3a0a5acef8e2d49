package trace;

import lifecycle.ActivityCreateAspect;
import reflect.signature.Invocation;

/** The advice under the name some screens call it by; see {@link ActivityCreateAspect}. */
public final class CreateTracer {

    private CreateTracer() {
    }

    public static void trace(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }
}
