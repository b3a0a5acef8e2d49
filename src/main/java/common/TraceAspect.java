package common;

import reflect.signature.Invocation;
import tracking.TraceHelper;

/** The method-start advice under the names other screens call it by; see {@link TraceHelper}. */
public final class TraceAspect {

    private static final TraceAspect INSTANCE = new TraceAspect();

    private TraceAspect() {
    }

    public static TraceAspect aspectOf() {
        return INSTANCE;
    }

    public void beforeMethodExecution(Invocation jp) {
        TraceHelper.trace(jp);
    }

    public static void beforeExecution(Invocation jp) {
        TraceHelper.trace(jp);
    }

    public static void traceOnCreate(Invocation jp) {
        TraceHelper.trace(jp);
    }
}
