package util;

import app.aspect.DoubleTapAspect;

/**
 * Time checks of the screens' own tap guards.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** Whether the app-wide tap interval has passed since lastClickTime (DoubleTapAspect.lastClickTime). */
    public static boolean isIntervalPassed(long lastClickTime) {
        return DoubleTapAspect.hasElapsed(lastClickTime);
    }
}
