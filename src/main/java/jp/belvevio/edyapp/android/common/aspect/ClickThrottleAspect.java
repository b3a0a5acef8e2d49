package jp.belvevio.edyapp.android.common.aspect;

import app.aspect.DoubleTapAspect;

/**
 * The aspect instance that holds the app-wide last-tap time for the registration screens
 * (the same value as {@link DoubleTapAspect#lastClickTime}).
 */
public final class ClickThrottleAspect {

    private static final ClickThrottleAspect INSTANCE = new ClickThrottleAspect();

    private ClickThrottleAspect() {
    }

    public static ClickThrottleAspect aspectOf() {
        return INSTANCE;
    }

    public long getLastClickTime() {
        return DoubleTapAspect.lastClickTime;
    }

    public void setLastClickTime(long time) {
        DoubleTapAspect.lastClickTime = time;
    }
}
