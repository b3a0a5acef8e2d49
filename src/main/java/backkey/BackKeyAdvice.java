package backkey;

import backpress.BackPressAspect;
import reflect.signature.Invocation;

/** The back-key advice under the name other screens call it by; see {@link BackPressAspect}. */
public final class BackKeyAdvice {

    private BackKeyAdvice() {
    }

    public static BackPressAspect getInstance() {
        return BackPressAspect.getInstance();
    }

    public static void beforeBackPressed(Invocation jp) {
        BackPressAspect.beforeBackPressed(jp);
    }
}
