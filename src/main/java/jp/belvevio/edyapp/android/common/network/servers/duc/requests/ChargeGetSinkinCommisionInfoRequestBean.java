package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * Asks for the transfer commission notice of a shinkin bank account before a bank charge. The
 * bank charge passes the card's idm before its Edy number, as the base request takes them.
 */
public class ChargeGetSinkinCommisionInfoRequestBean extends ApiRequest {

    private String paymentWayId;

    public ChargeGetSinkinCommisionInfoRequestBean(Context context, String idm, String edyNo) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_url_charge_get_sinkin_commision_info));
    }

    /** The registered bank account (payment way) whose commission is asked for. */
    public void setPaymentWayId(String paymentWayId) {
        this.paymentWayId = paymentWayId;
    }

    @JSONHint(name = "payment_way_id")
    public String getPaymentWayId() {
        return paymentWayId;
    }
}
