/*
 * Sends a payment_way_id and an ra_cookie value to the bank_unlinked URL, both taken as given from
 * the caller.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class UnlinkBankInfoRequestBean extends ApiRequest {

    public UnlinkBankInfoRequestBean(Context context, String cifarubeKey, String appPrivKey, String paymentwayId, String raCookie) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.bank_unlinked));

        // The parameter paymentwayId is stored as paymentWayId. Neither value is checked for null
        // or empty before it is sent under its hinted key.
        this.paymentWayId = paymentwayId;
        this.raCookie = raCookie;
	}

    private final String paymentWayId;
    private final String raCookie;

    @JSONHint(name="payment_way_id")
    public String getPaymentWayId() {
        return paymentWayId;
    }

    @JSONHint(name="ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }



}
