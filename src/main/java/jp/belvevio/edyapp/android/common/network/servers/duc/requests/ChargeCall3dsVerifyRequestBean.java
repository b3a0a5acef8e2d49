/*
 * Request bean that carries a charge method, pares and md, all final and set in one constructor
 * together with the gateway credentials and URL. The charge method is kept as a ChargeSetting and
 * converted to its string only when charge_type is read.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeSetting;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ChargeCall3dsVerifyRequestBean extends ApiRequest {

    private final ChargeSetting chargeMethodType;
    private final String pares;
    private final String md;

    public ChargeCall3dsVerifyRequestBean(Context context, String customerNumber, String accessToken, ChargeSetting chargeMethodType, String pares, String md) {
        super(context, customerNumber, accessToken);
        super.setUrl(context.getString(2131756328));
        this.chargeMethodType = chargeMethodType;
        this.pares = pares;
        this.md = md;
    }

    @JSONHint(name = "charge_type")
    public String getChargeMethodType() {
        // A null chargeMethodType passes construction and fails here with NullPointerException at
        // serialization time.
        return chargeMethodType.getValue();
    }

    @JSONHint(name = "md")
    public String getMd() {
        return md;
    }

    @JSONHint(name = "pares")
    public String getPares() {
        return pares;
    }

}
