package point.model;

import app.model2.BaseRecord;

import java.io.Serializable;

/**
 * Serializable wrapper for one PointConfirmInfo; detail starts null.
 */
public final class PointConfirmHolder implements Serializable {
    public PointConfirmInfo detail;

    public static final class PointConfirmInfo extends BaseRecord {
        /** Edy number of the card whose point programme is switched (label holds its idm). */
        public String code;
        public String first;
        public String second;
    }
}
