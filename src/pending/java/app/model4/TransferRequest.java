package app.model4;

import java.io.Serializable;

import app.model2.ExtendedRecord;
import app.model4.ChargeRequest;

public final class TransferRequest implements Serializable {
    /**
     * Paging values start at zero and sortOrder starts null until set.
     */
    public int pageSize;
    public int pageIndex;
    public String sortOrder;

    public ChargeRequest request;

    public TransferRequest.TransferRecordData record;

    /** Charge limit the 3-D Secure auth answered; sent with the member-ID charge request. */
    public int limitAmount;

    /** Tracking id the 3-D Secure auth answered; sent with the member-ID charge request. */
    public String rrsTrackingId;

    public static final class TransferRecordData implements Serializable {
        public ExtendedRecord header;

        public final String id;

        public boolean visible;
        public int count;

        public boolean cancelable;
        public boolean confirmed;
        public boolean finished;
        public String detail;
        public String label;

        /**
         * Only id is fixed; the flags start false and the text fields start null.
         */
        public TransferRecordData(String id) {
            this.id = id;
        }
    }
}
