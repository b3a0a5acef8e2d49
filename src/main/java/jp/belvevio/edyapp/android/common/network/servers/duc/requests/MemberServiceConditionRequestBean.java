/*
 * Request for a member service condition check. It sends an issue date as a long and an expiry
 * month as an int under hinted keys. The URL is resolved from a string resource in the
 * constructor.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class MemberServiceConditionRequestBean extends ApiRequest {
    /**
     * Stored and sent as the raw long the caller supplies, with no conversion or range check here.
     */
    private final long edyIssueDate;
    private final int edyExpireMonth;

    public MemberServiceConditionRequestBean(Context context, String transactionId, String certificate, long edyIssueDate, int edyExpireMonth) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756357));
        this.edyIssueDate = edyIssueDate;
        this.edyExpireMonth = edyExpireMonth;
    }

    @JSONHint(name = "edy_issue_date")
    public long getEdyIssueDate() {
        return edyIssueDate;
    }

    @JSONHint(name = "edy_expire_month")
    public int getEdyExpireMonth() {
        return edyExpireMonth;
    }
}
