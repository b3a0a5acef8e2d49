package util;

import app.charge.ViewHelpers;

/** View helpers of the error screens. */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** Whether a click may act now: enough time has passed since the last accepted click at time. */
    public static boolean isClickAllowed(long time) {
        return ViewHelpers.hasElapsed(time);
    }
}
