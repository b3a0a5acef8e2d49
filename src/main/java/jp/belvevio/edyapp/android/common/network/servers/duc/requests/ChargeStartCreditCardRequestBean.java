/*
 * Request bean that starts a credit card charge. The constructor sets the gateway credentials and
 * URL and fixes the amount, current balance, passwordless flag, ChargeLimit, execution ID and
 * order ID. The auth token is the only mutable field. It is filled by setToken after construction
 * and is sent under auth_token, or returned as null if setToken is never called.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeLimit;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ChargeStartCreditCardRequestBean extends ApiRequest {

    private final ChargeLimit feliCaIssueInfo;
    private final int amount;
    /**
     * The only non-final field. Its JSON key is auth_token, which does not match the field name.
     */
    private String token;
    private final boolean passwordlessCheck;
    private final int currentValue;
    private final String executionId;
    private final String orderId;

    /**
     * The parameter order differs from ChargeStartBankRequestBean: here passwordlessCheck comes
     * before feliCaIssueInfo, and there is no payment way ID or cookie. Calls copied between the
     * two beans need to be reordered.
     */
    public ChargeStartCreditCardRequestBean(Context context, String customerNumber, String accessToken, int amount, int currentValue, boolean passwordlessCheck, ChargeLimit feliCaIssueInfo, String executionId, String orderId) {
        super(context, customerNumber, accessToken);
        setUrl(context.getString(2131756336));
        this.feliCaIssueInfo = feliCaIssueInfo;
        this.amount = amount;
        this.passwordlessCheck = passwordlessCheck;
        this.currentValue = currentValue;
        this.executionId = executionId;
        this.orderId = orderId;
    }

    /**
     * "Amount"をJSONに変換するためのmutator.
     *
     * @return チャージ額
     */
    @JSONHint(name = "amount")
    public int getAmount() {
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
     * "order_id"をJSONに変換するためのmutator.
     * @return order_id
     */
    @JSONHint(name = "order_id")
    public String getOrderId() {
        return orderId;
    }

    /**
     * "auth_token"をJSONに変換するためのmutator.
     *
     * @return クレジットカード情報認証トークン
     */
    @JSONHint(name = "auth_token")
    public String getToken() {
        // The getter is named getToken, but its JSONHint writes the value under auth_token.
        return token;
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

    public void setToken(String token) {
        this.token = token;
    }
}
