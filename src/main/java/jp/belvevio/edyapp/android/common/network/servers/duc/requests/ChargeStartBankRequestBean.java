/*
 * Request bean that starts a bank charge. Unlike the other gateway beans, it calls the
 * five-argument ApiRequest constructor with a platform value taken from the access token and a
 * request ID built from the URL string and the customer number. Every field is final and set in
 * the one constructor, so an instance never changes after creation. Each getter's JSONHint names
 * its JSON key.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeLimit;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ChargeStartBankRequestBean extends ApiRequest {

    /**
     * Written as a nested object under felica_issue_info, in whatever form the ChargeLimit getters
     * produce.
     */
    private final ChargeLimit feliCaIssueInfo;
    private final int amount;
    private final int currentValue;
    private final String paymentWayId;
    private final boolean passwordlessCheck;
    private final String raCookie;
    private final String executionId;

    /**
     * executionId comes before raCookie here. Both are Strings, so swapping them at a call site
     * still compiles and silently exchanges the two JSON values.
     */
    public ChargeStartBankRequestBean(Context context, String customerNumber, String accessToken,
                                      int amount, int currentValue, String paymentWayId, boolean passwordlessCheck,
                                      ChargeLimit feliCaIssueInfo, String executionId, String raCookie) {

        // The URL resource is read twice, once to build the request ID and once in setUrl. Both
        // reads use the same resource ID, so the request ID is derived from the same URL the call
        // is sent to.
        super(context, customerNumber, accessToken,
                ApiRequest.getPlatform(accessToken),
                ApiRequest.generateRequestId(context.getString(2131756335), customerNumber));
        setUrl(context.getString(2131756335));
        this.feliCaIssueInfo = feliCaIssueInfo;
        this.amount = amount;
        this.currentValue = currentValue;
        this.paymentWayId = paymentWayId;
        this.passwordlessCheck = passwordlessCheck;
        this.executionId = executionId;
        this.raCookie = raCookie;
    }

    /**
     * "Amount"をJSONに変換するためのmutator.
     *
     * @return チャージ額
     */
    @JSONHint(name = "amount")
    public long getAmount() {
        // The field is an int, but this getter widens it to long; the JSON number is the same, for
        // example 5000 stays 5000.
        return amount;
    }

    /**
     * "currentValue"をJSONに変換するためのmutator.
     *
     * @return 現在残高
     */
    @JSONHint(name = "current_value")
    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * "execution_id"をJSONに変換するための mutator.
     *
     * @return 実行ID
     */
    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }

    /**
     * "felica_issue_info"をJSONに変換するためのmutator.
     *
     * @return FeliCa発行情報
     */
    @JSONHint(name = "felica_issue_info")
    public ChargeLimit getFeliCaIssueInfo() {
        return feliCaIssueInfo;
    }

    /**
     * "PaymentWayId"をJSONに変換するためのmutator.
     *
     * @return PaymentWay Identifier
     */
    @JSONHint(name = "payment_way_id")
    public String getPaymentWayId() {
        return paymentWayId;
    }

    /**
     * "ra_cookie"をJSONに変換するための mutator.
     *
     * @return ra_cookie
     */
    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }

    /**
     * "passwordlessCheck"をJSONに変換するためのmutator.
     *
     * @return パスレスチェック
     */
    @JSONHint(name = "passwordless_check")
    public boolean isPasswordlessCheck() {
        return passwordlessCheck;
    }
}
