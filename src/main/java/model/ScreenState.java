package model;

import java.io.Serializable;

/**
 * State of the merchant list screen ({@code EdyMerchantListActivity}), kept across recreation:
 * what its caller handed over.
 */
public final class ScreenState implements Serializable {

    public ScreenInfo info;

    /** What a caller hands the merchant list under TRANSITION_PARAMETER. */
    public static final class ScreenInfo implements Serializable {
        /** Whether the screen shows the badge of the home (top page) button. */
        public boolean showBadge;
        /** The card number the screen is opened for (analytics, user agent). */
        public String edyNo;
    }
}
