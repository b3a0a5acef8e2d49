package felica.model;

import payment.model.Transaction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every value stored here must also be serializable, including each Transaction
 * in historyList.
 */
public final class CardDetails implements Serializable {

    public byte containerType;

    public String edyNo;

    public ArrayList<Transaction> historyList;

    public long issueDate;

    public int keyVersion;

    public int executionId;

    public long chargeLimit;

    public long retentionLimit;

    public long payLimit;

    public int currencyType;

    public byte expireMonth;

    public String issuerId;

    public byte[] idm;

    public byte[] icCode;

    public byte[] reservedData;

    public byte[] containerIssueInformation;

    public int cardType;

    /**
     * -1 means no record index has been set.
     */
    public int recordIndex = -1;

    /**
     * The IDm as upper-case hex text (what requests and the check flow take); a card read over NFC
     * keeps it as issuerId only; null when unread.
     */
    public String getCardIdm() {
        return idm == null ? (issuerId == null ? null : issuerId.toUpperCase(java.util.Locale.US))
                : app.charge.AppUtils.toHex(idm);
    }
}
