/*
 * Serializable reference to an Edy card that must already be in the ApplicationShareInfo registry
 * when built; each getter looks the entry up again, and toRecord copies number, issuer ID, issue
 * date and key version into a BaseRecord.
 */
package app.model2;

import app.edy.errors.ApplicationShareInfo;

import java.io.Serializable;

public class EdyCardRef implements Serializable {
    public final String edyNo;

    /**
     * An unregistered number throws IllegalArgumentException, so no instance exists for it.
     */
    public EdyCardRef(String edyNo) {
        if (ApplicationShareInfo.getInstance().getEntry(edyNo) != null) {
            this.edyNo = edyNo;
        } else {
            throw new IllegalArgumentException("EdyNo " + edyNo + " isn't register in memory");
        }
    }

    public final String getCardNumber() {
        return ApplicationShareInfo.getInstance().getEntry(this.edyNo).card.issuerId;
    }

    public final BaseRecord toRecord() {
        BaseRecord record = new BaseRecord();
        record.label = this.edyNo;
        record.name = getCardNumber();

        record.sequence = ApplicationShareInfo.getInstance().getEntry(this.edyNo).card.issueDate;
        // Only the low eight bits of the key version are kept, e.g. 200 becomes -56.
        record.flags = (byte) ApplicationShareInfo.getInstance().getEntry(this.edyNo).card.keyVersion;

        return record;
    }
}
