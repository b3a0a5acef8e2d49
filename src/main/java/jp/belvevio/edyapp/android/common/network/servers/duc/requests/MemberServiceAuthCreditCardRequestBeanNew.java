/*
 * Carries an auth token and a payment.model CardInfo for the card authorization call. The
 * constructor sets the URL from a string resource after ApiRequest has taken the context, UUID and
 * access token.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import payment.model.CardInfo;

import net.arnx.jsonic.JSONHint;

/**
 * Posts to the same server_auth_credit_card endpoint as MemberServiceAuthCreditCardRequestBean,
 * but credit_info holds a CardInfo instead of a CreditInfo.
 */
public class MemberServiceAuthCreditCardRequestBeanNew extends ApiRequest {
    /**
     * The field is named cardTokenInfo, while the constructor parameter and the getter say
     * creditInfo. All three refer to the single CardInfo value sent under credit_info.
     */
    private final CardInfo cardTokenInfo;
    private final String authToken;

    public MemberServiceAuthCreditCardRequestBeanNew(Context applicationContext, String uuidValue, String accessToken, CardInfo creditInfo, String authToken) {
        super(applicationContext, uuidValue, accessToken);
        setUrl(applicationContext.getString(R.string.server_auth_credit_card));
        this.cardTokenInfo = creditInfo;
        this.authToken = authToken;
    }

    @JSONHint(name = "auth_token")
    public String getAuthToken() {
        return authToken;
    }

    @JSONHint(name = "credit_info")
    public CardInfo getCreditInfo() {
        return cardTokenInfo;
    }
}
