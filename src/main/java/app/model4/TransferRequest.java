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

    /**
     * The amount entered on the member-ID charge screen when the charge started, kept so the result
     * of the 3-D Secure screen charges the same amount (also across recreation).
     */
    public int chargeAmount;

    /** The top page's transition parameter, under the name the member-ID charge screen uses. */
    public TransferRequest.TransferRecordData getTransferData() {
        return record;
    }

    public void setTransferData(TransferRequest.TransferRecordData transferData) {
        this.record = transferData;
    }

    /** The sign-in credentials the charge is sent with, under the name the member-ID charge screen uses. */
    public ChargeRequest getChargeRequest() {
        return request;
    }

    public void setChargeRequest(ChargeRequest chargeRequest) {
        this.request = chargeRequest;
    }

    public static class TransferRecordData implements Serializable {
        public ExtendedRecord header;

        public final String id;

        public boolean visible;
        public int count;

        public boolean enabled;
        public boolean verified;
        public boolean finished;
        public String detail;
        public String label;

        /** The issued card's record, under the name the member-ID charge screen reads. */
        public ExtendedRecord getRecord() {
            return header;
        }

        /** The signed-in member's token id (the request id of the charge request). */
        public String getTokenId() {
            return id;
        }

        /** The card's charge limit, passed where the charge screen works out its limit. */
        public int getTimeoutCount() {
            return count;
        }

        /** Whether the default description is shown instead of the card's brand. */
        public boolean getUseDefaultDescription() {
            return visible;
        }

        /** The card's brand text. */
        public String getDescription() {
            return detail;
        }

        /** The card's last digits. */
        public String getOrderId() {
            return label;
        }

        /** Whether the beginner's lowered-limit notice applies. */
        public boolean getNotice() {
            return finished;
        }

        /**
         * Only id is fixed; the flags start false and the text fields start null.
         */
        public TransferRecordData(String id) {
            this.id = id;
        }
    }
}
