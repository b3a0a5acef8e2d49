package hc;

import lifecycle.ActivityCreateAspect;
import reflect.signature.Invocation;

/** The screen-start advice under the name some screens call it by; see {@link ActivityCreateAspect}. */
public final class ScreenAspect {

    private static final ScreenAspect INSTANCE = new ScreenAspect();

    private ScreenAspect() {
    }

    public static ScreenAspect getInstance() {
        return INSTANCE;
    }

    public void beforeCreate(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }
}
