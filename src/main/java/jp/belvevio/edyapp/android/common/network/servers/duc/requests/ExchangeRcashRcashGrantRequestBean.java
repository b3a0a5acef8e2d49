/*
 * Request for a grant call that adds no fields of its own. Only the base values and the URL taken
 * from a string resource are set.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

public class ExchangeRcashRcashGrantRequestBean extends ApiRequest {
    public ExchangeRcashRcashGrantRequestBean(Context context, String transactionId, String certificate) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756350));
    }
}
