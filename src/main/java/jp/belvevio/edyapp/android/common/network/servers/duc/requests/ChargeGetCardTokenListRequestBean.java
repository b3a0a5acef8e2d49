/*
 * Request bean whose constructor sets only the gateway credentials and URL from a string resource.
 * The card filter type, ID token and cookie are added later through setters and are written under
 * their JSONHint keys, or returned as null if never set.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ChargeGetCardTokenListRequestBean extends ApiRequest {

    /**
     * Kept as a raw string, so the bean does not check which filter values the server accepts.
     */
    private String cardFilterType;
    private String idToken;
    private String raCookie;

    public ChargeGetCardTokenListRequestBean(Context context, String customerNumber, String accessToken) {
        super(context, customerNumber, accessToken);
        super.setUrl(context.getString(2131756330));
    }

    @JSONHint(name = "card_filter_type")
    public String getCardFilterType() {
        return cardFilterType;
    }

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }

    public void setCardFilterType(String cardFilterType) {
        this.cardFilterType = cardFilterType;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setRaCookie(String raCookie) {
        this.raCookie = raCookie;
    }

}
