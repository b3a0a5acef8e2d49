/*
 * Carries the parameters of an online move call. The base takes the transaction id and
 * certificate, and the URL is resolved from a string resource. Seven final fields are stored
 * unchanged and written to JSON under the keys named by their JSONHint annotations.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeLimit;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class EdyOnlineMoveRequestBean extends ApiRequest {
    private final String moveType;
    /**
     * amount and currentValue are long here, unlike the int amounts in the charge and gift start
     * requests, so values above the int range fit without truncation.
     */
    private final long amount;
    private final String authToken;
    private final String raCookie;
    private final long currentValue;
    private final String executionId;
    private final ChargeLimit felicaIssueInfo;

    public EdyOnlineMoveRequestBean(Context context, String transactionId, String certificate,
                                    String moveType, long amount, String authToken, String raCookie,
                                    long currentValue, String executionId,
                                    ChargeLimit felicaIssueInfo) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756393));
        this.moveType = moveType;
        this.amount = amount;
        this.authToken = authToken;
        this.raCookie = raCookie;
        this.currentValue = currentValue;
        this.executionId = executionId;
        this.felicaIssueInfo = felicaIssueInfo;
    }

    /**
     * moveType is sent as whatever string the caller supplied; nothing in this class checks it.
     */
    @JSONHint(name = "move_type")
    public String getMoveType() {
        return moveType;
    }

    @JSONHint(name = "amount")
    public long getAmount() {
        return amount;
    }

    @JSONHint(name = "auth_token")
    public String getAuthToken() {
        return authToken;
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }

    @JSONHint(name = "current_value")
    public long getCurrentValue() { return currentValue; }

    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }

    /**
     * The ChargeLimit is held by reference, and the key spelling felica_issue_info matches the one
     * used by the other requests that carry it.
     */
    @JSONHint(name = "felica_issue_info")
    public ChargeLimit getFelicaIssueInfo() { return felicaIssueInfo; }
}
