/*
 * Request bean that sends a charge method, an ID token and a cookie, all final and fixed in one
 * constructor after the gateway credentials and URL are set. The ChargeSetting is stored as an
 * object and turned into its string only when charge_method_type is read, so the bean cannot
 * change after creation.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeSetting;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ChargeGetChargeMethodRequestBean extends ApiRequest {

    private final ChargeSetting chargeMethodType;
    private final String idToken;
    private final String raCookie;

    /**
     * None of the three values is checked; a null idToken or raCookie is stored and returned by
     * its getter as null.
     */
    public ChargeGetChargeMethodRequestBean(Context context, String customerNumber, String accessToken, ChargeSetting chargeMethodType, String idToken,String raCookie) {
        super(context, customerNumber, accessToken);
        setUrl(context.getString(2131756331));
        this.chargeMethodType = chargeMethodType;
        this.idToken = idToken;
        this.raCookie = raCookie;
    }

    /**
     * "charge_method_type"をJSONに変換するための mutator
     *
     * @return チャージメソッドタイプ
     */
    @JSONHint(name = "charge_method_type")
    public String getChargeMethodType() {
        // A null chargeMethodType is stored without error and throws NullPointerException here,
        // when the value is read for JSON.
        return chargeMethodType.getValue();
    }

    /**
     * "id_token"をJSONに変換するための mutator
     *
     * @return IdToken
     */
    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    /**
     * "ra_cookie"をJSONに変換するための mutator
     *
     * @return ra_cookie
     */
    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }

}
