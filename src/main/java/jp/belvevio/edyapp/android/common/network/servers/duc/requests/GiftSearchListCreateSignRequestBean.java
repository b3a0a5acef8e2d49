/*
 * Request for a gift search-list signing call with no body fields. The constructor forwards the
 * platform to the base and then sets the URL through a private helper.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

public class GiftSearchListCreateSignRequestBean extends ApiRequest {

    /**
     * The private setUrl(Context) overloads the inherited setUrl(String) by parameter type; being
     * private, it cannot be overridden by a subclass during construction.
     */
    public GiftSearchListCreateSignRequestBean(Context context, String transactionId, String certificate, String platform) {
        super(context, transactionId, certificate, platform);
        setUrl(context);
    }

    // URLを決定する
    private void setUrl(Context context) {
        super.setUrl(context.getString(2131756384));
    }
}
