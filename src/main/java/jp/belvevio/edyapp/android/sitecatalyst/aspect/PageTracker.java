package jp.belvevio.edyapp.android.sitecatalyst.aspect;

import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;

/** Page and click hits under the name some screens use; the work is done by SiteCatalystTracker. */
public final class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    private PageTracker() {
    }

    public static PageTracker aspectOf() {
        return INSTANCE;
    }

    /** The page view named by sc (a screen's onCreate). */
    public static void trackScreen(Object joinPoint, SiteCatalyst sc) {
        SiteCatalystTracker.trackState(joinPoint, sc);
    }

    /** The action named by sc (a click). */
    public static void trackClick(Object joinPoint, SiteCatalyst sc) {
        SiteCatalystTracker.trackAction(joinPoint, sc);
    }
}
