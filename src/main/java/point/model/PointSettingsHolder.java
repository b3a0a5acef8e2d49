package point.model;

import app.model2.BaseRecord;

import java.io.Serializable;

public final class PointSettingsHolder implements Serializable{
    public PointSettingsInfo detail;
    /**
     * Both flags default to false, and detail stays null until assigned.
     */
    public boolean enabled;
    public boolean notify;

    public static final class PointSettingsInfo extends BaseRecord {
        /** The card's Edy number (label holds its IDm), as the other point records keep them. */
        public String code;
        public String first;
        public String second;
        public String third;
    }
}
