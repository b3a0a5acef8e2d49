package app.charge.state;

import java.io.Serializable;

import app.model2.ExtendedRecord;

public final class ReceiptState implements Serializable {

    /**
     * Typed as the base record, so any ExtendedRecord subtype can be stored here, not only
     * ReceiptDetail.
     */
    public ExtendedRecord detail;

    /** The card's record read on the device-change screen (detail). */
    public ExtendedRecord getRecord() {
        return detail;
    }

    public static final class ReceiptDetail extends ExtendedRecord {
    }
}
