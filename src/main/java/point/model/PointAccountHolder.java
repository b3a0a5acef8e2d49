/*
 * A Serializable wrapper around one AccountDetail, which is a NamedRecord adding code and label
 * strings.
 */
package point.model;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class PointAccountHolder implements Serializable {
    public AccountDetail detail;

    public static final class AccountDetail extends NamedRecord {
        public String code;
        public String label;
    }
}
