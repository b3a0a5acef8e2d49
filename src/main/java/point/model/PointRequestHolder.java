/*
 * A Serializable wrapper around one PointRequestInfo, which is a NamedRecord carrying code, label
 * and three further strings named first, second and third.
 */
package point.model;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class PointRequestHolder implements Serializable {
    public PointRequestInfo detail;

    public static final class PointRequestInfo extends NamedRecord {
        public String code;
        public String label;
        public String first;
        public String second;
        public String third;
    }
}
