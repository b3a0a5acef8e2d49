/*
 * Holds one history record decoded from JSON by JSONIC, which matches JSON keys to these setters
 * by their JSONHint names, while the getters serve readers; the annotation keeps ProGuard from
 * removing or renaming these members.
 */
package felica.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class EdyHistoryEntry implements Serializable {

    private long amount;

    private long balance;

    private HistoryLogType logType;

    private String rawTradeDate;

    private long tradeNo;

    public long getAmount() {
        return amount;
    }

    public long getBalance() {
        return balance;
    }

    public HistoryLogType getLogType() {
        return logType;
    }

    public String getRawTradeDate() {
        return rawTradeDate;
    }

    public long getTradeNo() {
        return tradeNo;
    }

    /**
     * The JSON key "value" fills amount, so the key and field names differ.
     */
    @JSONHint(name = "value")
    public void setAmount(long amount) {
        this.amount = amount;
    }

    @JSONHint(name = "balance")
    public void setBalance(long balance) {
        this.balance = balance;
    }

    @JSONHint(name = "log_type")
    public void setLogType(long logType) {
        // The numeric code is stored as its enum constant; a code that matches no constant, such
        // as 3, becomes UNKNOWN.
        this.logType = HistoryLogType.parseHistoryLogType(logType);
    }

    @JSONHint(name = "trade_date")
    public void setRawTradeDate(String rawTradeDate) {
        this.rawTradeDate = rawTradeDate;
    }

    @JSONHint(name = "trade_no")
    public void setTradeNo(long tradeNo) {
        this.tradeNo = tradeNo;
    }
}
