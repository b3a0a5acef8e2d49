/*
 * Request for showing a gift campaign that sends only merchant_id in addition to the base values.
 * The URL is set from a string resource in the constructor.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class GiftShowCampaignRequestBean extends ApiRequest {

    private final String merchantId;

    public GiftShowCampaignRequestBean(Context context,
                                       String transactionId,
                                       String certificate,
                                       String merchantId) {
        super(context, transactionId, certificate);
        super.setUrl(context.getString(2131756363));
        this.merchantId = merchantId;
    }

    @JSONHint(name="merchant_id")
    public String getMerchantId() {
        return merchantId;
    }
}
