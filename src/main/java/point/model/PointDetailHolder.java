/*
 * A Serializable wrapper around one PointDetailInfo, which is a NamedRecord extended with code and
 * label strings.
 */
package point.model;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class PointDetailHolder implements Serializable {
    public PointDetailInfo detail;

    public static final class PointDetailInfo extends NamedRecord {
        public String code;
        public String label;
    }
}
