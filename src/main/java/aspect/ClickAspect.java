package aspect;

import advice.ClickAdvice;
import reflect.signature.Invocation;

/** The click advice under the names other screens call it by; see {@link ClickAdvice}. */
public final class ClickAspect {

    private ClickAspect() {
    }

    public static void beforeClick(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }

    public static void beforeOnClick(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }

    public static void before(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }

    public static void advise(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }
}
