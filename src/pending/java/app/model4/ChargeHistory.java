package app.model4;

import java.io.Serializable;

import app.model2.ExtendedRecord;
import app.model4.ChargeRequest;

/**
 * Paging fields start at zero and sortKey starts null until they are set.
 */
public final class ChargeHistory implements Serializable {
    public ChargeRequest request;

    public ChargeRecord entry;
    public int page;
    public int total;
    public String sortKey;

    /**
     * Only title is fixed at construction; the other fields start false, zero or null.
     */
    public static final class ChargeRecord implements Serializable {
        public boolean cancelable;
        public boolean hidden;
        public int count;
        public String detail;
        public String label;
        public ExtendedRecord header;
        public final String title;

        public ChargeRecord(String title) {
            this.title = title;
        }
    }
}
