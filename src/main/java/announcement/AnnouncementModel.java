package announcement;

import java.io.Serializable;

/**
 * State of the announcement screen ({@code TopAnnouncement}), kept across recreation: what its caller handed
 * over.
 */
public final class AnnouncementModel implements Serializable {

    public Parameter parameter;

    /** What a caller (the top page's news area) hands the announcement screen under TRANSITION_PARAMETER. */
    public static final class Parameter implements Serializable {
        /** The card number the pages are opened for (it goes into the user agent). */
        public String userAgent;
        /** Which list the caller has news for; INFO opens the information tab, any other the announcement tab. */
        public DisplayType pageType;
        /** Request code the screen is started with. */
        public int requestCode;

        /** Which of the two lists has unread items. */
        public enum DisplayType {
            NONE, INFO, ANNOUNCEMENT, BOTH
        }
    }
}
