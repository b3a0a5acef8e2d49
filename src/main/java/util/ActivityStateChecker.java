package util;

import android.app.Activity;

/**
 * Checks made by asynchronous callbacks before they touch a screen: whether the screen is gone
 * (null, finishing or destroyed), and whether a text is empty.
 */
public final class ActivityStateChecker {

    private ActivityStateChecker() {
    }

    /** True when the activity is null, finishing or already destroyed. */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isUnavailable(Activity activity) {
        return isInvalid(activity);
    }

    public static boolean isInactive(Activity activity) {
        return isInvalid(activity);
    }

    public static boolean isFinished(Activity activity) {
        return isInvalid(activity);
    }

    /** True for null or "". */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean hasText(CharSequence text) {
        return !isBlank(text);
    }
}
