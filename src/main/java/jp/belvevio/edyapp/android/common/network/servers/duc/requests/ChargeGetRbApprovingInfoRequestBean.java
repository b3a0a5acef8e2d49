/*
 * Request bean that sends a payment way ID and a sid, both final and set in one constructor after
 * the gateway credentials and URL. The sid is stored as a FirstAuthTrigger and is written as the
 * string its getSid() returns.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.FirstAuthTrigger;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ChargeGetRbApprovingInfoRequestBean extends ApiRequest {

    private final String paymentWayId;
    private final FirstAuthTrigger sid;

    public ChargeGetRbApprovingInfoRequestBean(Context context, String customerNumber, String accessToken, String paymentWayId, FirstAuthTrigger sid) {
        super(context, customerNumber, accessToken);
        super.setUrl(context.getString(2131756332));
        this.paymentWayId = paymentWayId;
        this.sid = sid;
    }

    @JSONHint(name = "payment_way_id")
    public String getPaymentWayId() {
        return paymentWayId;
    }

    @JSONHint(name = "sid")
    public String getSid() {
        // Converted on each read, so a null FirstAuthTrigger passed to the constructor surfaces
        // here as NullPointerException during serialization.
        return sid.getSid();
    }

}
