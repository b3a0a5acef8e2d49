package app.trace;

import advice.ClickAdvice;
import reflect.signature.Invocation;

/** The advice under the name some screens call it by; see {@link ClickAdvice}. */
public final class ClickTraceAspect {

    private ClickTraceAspect() {
    }

    public static void record(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }

    public static void traceClick(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }
}
