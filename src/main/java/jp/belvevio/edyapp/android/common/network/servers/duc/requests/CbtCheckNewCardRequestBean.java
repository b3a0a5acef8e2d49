/*
 * Request bean that sends an issue date, a balance and an expire month, all final and set in the
 * constructor. Two constructors exist. One passes a device ID to the gateway ApiRequest and the
 * other does not; otherwise they do the same work, so instances are immutable after creation.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class CbtCheckNewCardRequestBean extends ApiRequest {

    /**
     * Held as a raw long and sent as is; the bean does no date conversion or validation.
     */
    private final long issueDate;
    private final int balance;
    /**
     * A byte, so only values from -128 to 127 fit; the caller must narrow the month to a byte
     * before construction.
     */
    private final byte edyExpireMonth;

    public CbtCheckNewCardRequestBean(Context context, String customerNumber, String accessToken, long issueDate, int balance, byte edyExpireMonth) {
        super(context, customerNumber, accessToken);
        setUrl(context.getString(2131756323));
        this.issueDate = issueDate;
        this.balance = balance;
        this.edyExpireMonth = edyExpireMonth;
    }

    /**
     * "balance"をJSONに変換するための mutator.
     *
     * @return 残高
     */
    @JSONHint(name = "balance")
    public int getBalance() {
        return balance;
    }

    /**
     * "edy_expire_month"をJSONに変換するための mutator.
     *
     * @return 月
     */
    @JSONHint(name = "edy_expire_month")
    public byte getEdyExpireMonth() {
        return edyExpireMonth;
    }

    /**
     * "issue_date"をJSONに変換するための mutator.
     *
     * @return 発行日時
     */
    @JSONHint(name = "issue_date")
    public long getIssueDate() {
        return issueDate;
    }

    /**
     * Same body as the first constructor, with deviceId added to the super call. Keep the two in
     * step when fields change.
     */
    public CbtCheckNewCardRequestBean(Context context, String customerNumber, String accessToken, long issueDate, int balance, byte edyExpireMonth, String deviceId) {
        super(context, customerNumber, accessToken, deviceId);
        setUrl(context.getString(2131756323));
        this.issueDate = issueDate;
        this.balance = balance;
        this.edyExpireMonth = edyExpireMonth;
    }
}
