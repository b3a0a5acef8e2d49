/*
 * Carries the parameters of a charge start call as a request object whose fields cannot be
 * reassigned after construction. The constructor passes the transaction id and certificate to the
 * ApiRequest base, sets the endpoint URL from an Android string resource, and stores each
 * remaining argument in a final field. Each getter has a JSONIC JSONHint that fixes the JSON key
 * its value is written under, so the keys follow the hints rather than the field or method names.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeLimit;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ChargeStartUucChargeRequestBean extends ApiRequest {
    /**
     * The ChargeLimit object is kept by reference exactly as passed in; its own properties decide
     * what appears under felica_issue_info.
     */
    private final ChargeLimit feliCaIssueInfo;
    /**
     * amount and currentValue are int here, so no value above 2147483647 can be carried by this
     * request.
     */
    private final int amount;
    private final boolean passwordlessCheck;
    private final int currentValue;
    private final String raCookie;
    private final String executionId;
    private final int limitChargeAmountGot3DSAuth;
    private final String orderId;
    private final String rrsTrackingId;
    private final String idToken;
    private final String exchangeToken;

    public ChargeStartUucChargeRequestBean(Context context,
                                           String transactionId,
                                           String certificate,
                                           ChargeLimit feliCaIssueInfo,
                                           int amount,
                                           boolean passwordlessCheck,
                                           int currentValue,
                                           String raCookie,
                                           String executionId,
                                           int limitChargeAmountGot3DSAuth,
                                           String orderId,
                                           String rrsTrackingId,
                                           String idToken,
                                           String exchangeToken)
    {
        super(context, transactionId, certificate);
        // The URL string is resolved through the given Context, so the context must be able to
        // look up that resource at construction time.
        this.setUrl(context.getString(2131756390));
        this.feliCaIssueInfo = feliCaIssueInfo;
        this.amount = amount;
        this.passwordlessCheck = passwordlessCheck;
        this.currentValue = currentValue;
        this.raCookie = raCookie;
        this.executionId = executionId;
        this.limitChargeAmountGot3DSAuth = limitChargeAmountGot3DSAuth;
        this.orderId = orderId;
        this.rrsTrackingId = rrsTrackingId;
        this.idToken = idToken;
        this.exchangeToken = exchangeToken;
    }

    @JSONHint(name = "felica_issue_info")
    public ChargeLimit getFeliCaIssueInfo() {
        return feliCaIssueInfo;
    }

    @JSONHint(name = "amount")
    public int getAmount() {
        return amount;
    }

    @JSONHint(name = "current_value")
    public int getCurrentValue() {
        return currentValue;
    }

    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }

    /**
     * Boolean getter with the is prefix; the hint still pins the key to passwordless_check.
     */
    @JSONHint(name = "passwordless_check")
    public boolean isPasswordlessCheck() {
        return passwordlessCheck;
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }

    /**
     * The key limit_charge_amt does not match the field name, so renaming this getter leaves the
     * JSON unchanged, while editing the hint changes the wire format.
     */
    @JSONHint(name = "limit_charge_amt")
    public int getLimitChargeAmountGot3DSAuth() {
        return limitChargeAmountGot3DSAuth;
    }

    @JSONHint(name = "order_id")
    public String getOrderId() {
        return orderId;
    }

    @JSONHint(name = "rrs_tracking_id")
    public String getRrsTrackingId() {
        return rrsTrackingId;
    }

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    @JSONHint(name = "exchange_token")
    public String getExchangeToken() {
        return exchangeToken;
    }
}
