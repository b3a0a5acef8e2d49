/*
 * Request for a payment registration in an exchange flow that adds a single int amount, sent under
 * the key amount. The URL is set from a string resource.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ExchangeRcashPaymentRegistRequestBean extends ApiRequest {
    /**
     * An int, so the amount is limited to 2147483647; nothing here checks for negative or zero
     * values.
     */
    private final int amount;

    public ExchangeRcashPaymentRegistRequestBean(Context context,
                                                 String transactionId,
                                                 String certificate,
                                                 int amount) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756351));
        this.amount = amount;
    }

    @JSONHint(name = "amount")
    public int getAmount() {
        return amount;
    }
}
