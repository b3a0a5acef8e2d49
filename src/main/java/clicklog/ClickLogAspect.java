package clicklog;

import advice.ClickAdvice;
import reflect.signature.Invocation;

/** The advice under the name some screens call it by; see {@link ClickAdvice}. */
public final class ClickLogAspect {

    private ClickLogAspect() {
    }

    public static void beforeClick(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }
}
