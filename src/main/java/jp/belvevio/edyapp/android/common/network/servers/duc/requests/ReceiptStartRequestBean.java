/*
 * Builds the request for server_receipt_start: auth token, receipt ID, execution ID and current
 * value, plus a ChargeLimit sent whole under felica_issue_info. Its keys parallel
 * DepositStartRequestBean, with receipt_id in place of deposit_id and one extra nested object.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import payment.model.ChargeLimit;

import net.arnx.jsonic.JSONHint;

public class ReceiptStartRequestBean extends ApiRequest {
    private final String authToken;
    private final String receiptId;
    private final String executionId;
    private final int currentValue;
    /**
     * This field is typed as ChargeLimit but sent under felica_issue_info. Its JSON content is
     * whatever ChargeLimit itself exposes.
     */
    private final ChargeLimit feliCaIssueInfo;

    public ReceiptStartRequestBean(Context applicationContext, String uuidValue, String accessToken, String authToken, String receiptId, String executionId, int currentValue, ChargeLimit feliCaIssueInfo) {
        super(applicationContext, uuidValue, accessToken);
        setUrl(applicationContext.getString(R.string.server_receipt_start));
        this.authToken = authToken;
        this.receiptId = receiptId;
        this.executionId = executionId;
        this.currentValue = currentValue;
        this.feliCaIssueInfo = feliCaIssueInfo;
    }

    @JSONHint(name = "auth_token")
    public String getAuthToken() {
        return authToken;
    }

    @JSONHint(name = "current_value")
    public int getCurrentValue() {
        return currentValue;
    }

    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }

    @JSONHint(name = "felica_issue_info")
    public ChargeLimit getFeliCaIssueInfo() {
        return feliCaIssueInfo;
    }

    @JSONHint(name = "receipt_id")
    public String getReceiptId() {
        return receiptId;
    }
}
