package jp.belvevio.edyapp.android.sitecatalyst.aspect;

import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;

/**
 * The site analytics aspect as some screens call it ({@code aspectOf()} then its methods); it sends through
 * {@link SiteCatalystTracker}. Written for the project (the first commit only imports it).
 */
public final class SiteCatalystAspect {

    private static final SiteCatalystAspect INSTANCE = new SiteCatalystAspect();

    private SiteCatalystAspect() {
    }

    /** @return the aspect */
    public static SiteCatalystAspect aspectOf() {
        return INSTANCE;
    }

    /** Page view of an annotated onCreate. */
    public void trackState(Object joinPoint, SiteCatalyst sc) {
        SiteCatalystTracker.trackState(joinPoint, sc);
    }

    /** Action of an annotated click. */
    public void trackAction(Object joinPoint, SiteCatalyst sc) {
        SiteCatalystTracker.trackAction(joinPoint, sc);
    }

    /** Same as {@link #trackState}; also called on the class. */
    public static void trackOnCreate(Object joinPoint, SiteCatalyst sc) {
        SiteCatalystTracker.trackState(joinPoint, sc);
    }

    /** Same as {@link #trackAction}; also called on the class. */
    public static void trackOnClick(Object joinPoint, SiteCatalyst sc) {
        SiteCatalystTracker.trackAction(joinPoint, sc);
    }
}
