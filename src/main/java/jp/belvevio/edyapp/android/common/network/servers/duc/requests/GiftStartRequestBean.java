/*
 * Carries the parameters of a gift start call. The lot numbers are kept as strings, the current
 * value as an int, and the ChargeLimit by reference. Each value is written to JSON under a hinted
 * key. The URL comes from a string resource set right after the base constructor.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeLimit;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class GiftStartRequestBean extends ApiRequest {

    /**
     * Lot numbers are strings, so any formatting such as leading zeros passes through unchanged.
     */
    private final String lotNo;
    private final String lotSubNo;
    /**
     * int, matching the charge start request, so it is limited to the int range, unlike the long
     * value used in the move request.
     */
    private final int currentValue;
    private final ChargeLimit feliCaIssueInfo;
    private final String executionId;

    public GiftStartRequestBean(Context context,
                                String transactionId,
                                String certificate,
                                String lotNo,
                                String lotSubNo,
                                int currentValue,
                                ChargeLimit feliCaIssueInfo,
                                String executionId) {
        super(context, transactionId, certificate);
        super.setUrl(context.getString(2131756362));
        this.lotNo = lotNo;
        this.lotSubNo = lotSubNo;
        this.currentValue = currentValue;
        this.feliCaIssueInfo = feliCaIssueInfo;
        this.executionId = executionId;
    }

    @JSONHint(name="lot_no")
    public String getLotNo() {
        return lotNo;
    }

    @JSONHint(name="lot_sub_no")
    public String getLotSubNo() {
        return lotSubNo;
    }

    @JSONHint(name="current_value")
    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Uses the same felica_issue_info key as the charge and move requests, so one ChargeLimit
     * object serializes the same way in each.
     */
    @JSONHint(name="felica_issue_info")
    public ChargeLimit getFeliCaIssueInfo() {
        return feliCaIssueInfo;
    }

    @JSONHint(name="execution_id")
    public String getExecutionId() {
        return executionId;
    }
}
