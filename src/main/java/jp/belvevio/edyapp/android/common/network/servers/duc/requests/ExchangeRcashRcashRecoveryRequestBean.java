/*
 * Request for a recovery call with no body fields of its own. The constructor only initializes the
 * base and sets the URL from a string resource.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

public class ExchangeRcashRcashRecoveryRequestBean extends ApiRequest {
    public ExchangeRcashRcashRecoveryRequestBean(Context context, String transactionId, String certificate) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756352));
    }
}
