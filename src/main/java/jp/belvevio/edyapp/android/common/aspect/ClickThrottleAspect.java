package jp.belvevio.edyapp.android.common.aspect;

import click.ClickTimer;

/**
 * The aspect instance that holds the app-wide last-tap time for the registration screens
 * (the same value as {@link ClickTimer#lastClickTime}).
 */
public final class ClickThrottleAspect {

    private static final ClickThrottleAspect INSTANCE = new ClickThrottleAspect();

    private ClickThrottleAspect() {
    }

    public static ClickThrottleAspect aspectOf() {
        return INSTANCE;
    }

    public long getLastClickTime() {
        return ClickTimer.lastClickTime;
    }

    public void setLastClickTime(long time) {
        ClickTimer.lastClickTime = time;
    }
}
