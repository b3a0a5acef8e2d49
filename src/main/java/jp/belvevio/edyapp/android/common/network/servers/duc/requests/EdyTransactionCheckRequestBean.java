/*
 * Request for a transaction check call that adds no body fields. Both constructors set the same
 * URL resource and differ only in whether a platform string is forwarded to the base.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

public class EdyTransactionCheckRequestBean extends ApiRequest {
    public EdyTransactionCheckRequestBean(Context context, String transactionId, String certificate) {
        super(context, transactionId, certificate);
        super.setUrl(context.getString(2131756349));
    }

    /**
     * Same URL as the three-argument form; this one forwards a platform chosen by the caller
     * instead of leaving it to the base.
     */
    public EdyTransactionCheckRequestBean(Context context, String transactionId,
                                          String certificate, String platform) {
        super(context, transactionId, certificate, platform);
        super.setUrl(context.getString(2131756349));
    }
}
