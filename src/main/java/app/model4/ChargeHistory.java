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

    /** The amount entered for the member-ID card charge, kept across the 3-D Secure round trip. */
    public int amount;
    /** The charge limit the flow received for this charge. */
    public int limitAmount;
    /** The charge-control tracking id the flow received for this charge. */
    public String trackingId;

    /** The member-ID charge screen's name for entry. */
    public ChargeRecord getRecord() {
        return entry;
    }

    public void setRecord(ChargeRecord record) {
        this.entry = record;
    }

    /**
     * Only title is fixed at construction; the other fields start false, zero or null.
     */
    public static class ChargeRecord implements Serializable {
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

        /** The card's record (header) under the names the member-ID charge reads it by. */
        public ExtendedRecord getExtended() {
            return header;
        }

        public ExtendedRecord getIssued() {
            return header;
        }

        /** The id the charge request is made for (title), as the member-ID charge reads it. */
        public String getCardId() {
            return title;
        }

        /** The count the charge timeout is worked out with, as the member-ID charge reads it. */
        public int getTimeoutSec() {
            return count;
        }

        /** Whether the card is the issuer's own card, so the default label is shown instead of its brand. */
        public boolean getUseCustomLabel() {
            return cancelable;
        }

        /** The card's brand text (also picks the card icon). */
        public String getLabelText() {
            return detail;
        }

        /** The card's last digits. */
        public String getProductName() {
            return label;
        }

        /** Whether the beginner's lowered-limit warning applies. */
        public boolean getBeginnerLimit() {
            return hidden;
        }
    }
}
