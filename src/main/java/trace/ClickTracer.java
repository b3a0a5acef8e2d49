package trace;

import advice.ClickAdvice;
import reflect.signature.Invocation;

/** The advice under the name some screens call it by; see {@link ClickAdvice}. */
public final class ClickTracer {

    private ClickTracer() {
    }

    public static void trace(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }
}
