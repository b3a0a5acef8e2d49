/*
 * Request for creating a campaign in the gift flow. It stores a merchant id and a promo code in
 * final fields and writes them under merchant_id and promo_code. The URL is fixed from a string
 * resource after the base is built.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class GiftCreateRspCampaignRequestBean extends ApiRequest {

    private final String merchantId;
    private final String promoCode;

    public GiftCreateRspCampaignRequestBean(Context context,
                                            String transactionId,
                                            String certificate,
                                            String merchantId,
                                            String promoCode) {
        // The base constructor has to run first, so the URL and the fields are set only after it
        // returns.
        super(context, transactionId, certificate);
        super.setUrl(context.getString(2131756361));
        this.merchantId = merchantId;
        this.promoCode = promoCode;
    }

	@JSONHint(name="merchant_id")
    public String getMerchantId() {
		return merchantId;
	}

	@JSONHint(name="promo_code")
    public String getPromoCode() {
		return promoCode;
	}
}
