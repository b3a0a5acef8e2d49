package tracking;

import backpress.BackPressAspect;
import lifecycle.ActivityCreateAspect;
import reflect.signature.Invocation;

/** The screen advice (onCreate, onBackPressed) under the names some screens call it by. */
public final class ScreenTrackingAspect {

    private static final ScreenTrackingAspect INSTANCE = new ScreenTrackingAspect();

    private ScreenTrackingAspect() {
    }

    public static ScreenTrackingAspect aspectOf() {
        return INSTANCE;
    }

    public void onCreateAdvice(Invocation jp) {
        ActivityCreateAspect.beforeOnCreate(jp);
    }

    public void onBackPressedAdvice(Invocation jp) {
        BackPressAspect.beforeBackPressed(jp);
    }
}
