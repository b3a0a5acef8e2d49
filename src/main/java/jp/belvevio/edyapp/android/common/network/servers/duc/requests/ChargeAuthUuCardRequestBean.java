/*
 * Request bean that starts with only the gateway credentials and URL set. The card info, CVV token
 * and ID token arrive later through setters. Card info uses the UucCardInfo type from the card
 * token list response, so an entry taken from that response can be passed straight in and is
 * written as a nested object under card_info.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;

import net.arnx.jsonic.JSONHint;

public class ChargeAuthUuCardRequestBean extends ApiRequest {

    /**
     * All three fields are mutable and null until set; nothing enforces that they are filled
     * before sending.
     */
    private ChargeGetCardTokenListResultBean.UucCardInfo cardInfo;
    private String cvvToken;
    private String idToken;

    public ChargeAuthUuCardRequestBean(Context context, String customerNumber, String accessToken) {
        super(context, customerNumber, accessToken);
        // This class does not override setUrl, so super.setUrl here is the same call as setUrl in
        // the other beans.
        super.setUrl(context.getString(2131756319));
    }

    @JSONHint(name = "card_info")
    public ChargeGetCardTokenListResultBean.UucCardInfo getCardInfo() {
        return cardInfo;
    }

    @JSONHint(name = "cvv_token")
    public String getCvvToken() {
        return cvvToken;
    }

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    public void setCardInfo(ChargeGetCardTokenListResultBean.UucCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setCvvToken(String cvvToken) {
        this.cvvToken = cvvToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }
}
