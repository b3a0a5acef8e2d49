package app.model2;

import felica.model.CardDetails;

public class ExtendedRecord extends BaseRecord {
    public int priority;
    public long startTime;
    public long endTime;
    public int retryCount;

    /** The card's charge limit (startTime, from CardDetails.chargeLimit). */
    public long getChargeMaximum() {
        return startTime;
    }

    /** The card's retention limit (endTime, from CardDetails.retentionLimit). */
    public long getMaximum() {
        return endTime;
    }

    /**
     * The card's balance (priority, from CardDetails.recordIndex), under the name the device
     * change's take-over reads it (MigrationViewModel: the amount sent and the balance before it).
     */
    public long getIssuedAt() {
        return priority;
    }

    /**
     * Copies its own fields first, then the inherited ones through BaseRecord.copyFrom, so count
     * is left unchanged.
     */
    public static void copyExtendedFrom(ExtendedRecord source, ExtendedRecord target) {
        target.priority = source.priority;
        target.startTime = source.startTime;
        target.endTime = source.endTime;
        target.retryCount = source.retryCount;
        BaseRecord.copyFrom(source, target);
    }

    /**
     * Field names differ between the two types, e.g. recordIndex goes to priority and issuerId
     * goes to name. count is not set.
     */
    public static void populateFrom(ExtendedRecord target, CardDetails source) {
        target.priority = source.recordIndex;
        target.startTime = source.chargeLimit;
        target.endTime = source.retentionLimit;
        target.retryCount = source.executionId;
        target.setLabel(source.edyNo);
        target.sequence = source.issueDate;
        target.flags = (byte) source.keyVersion;
        target.name = source.issuerId;
    }

    /** The card's idm (name), under the name the bank charge sends it as the customer number. */
    public String getBankAccountId() {
        return name;
    }
}
