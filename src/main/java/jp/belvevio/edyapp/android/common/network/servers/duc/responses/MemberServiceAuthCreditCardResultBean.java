/*
 * Holds the credit card authentication response: JSONIC maps the credit_auth_token key onto the
 * single token field through the annotated setter, and the getter returns null until that setter
 * has run.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * クレジットカード認証レスポンスボディクラスです。
 */
public class MemberServiceAuthCreditCardResultBean extends ApiResponse {

    /** クレジットカード認証トークン */
    private String creditAuthToken;

    public String getCreditAuthToken() {
        return creditAuthToken;
    }

    @JSONHint(name = "credit_auth_token")
    public void setCreditAuthToken(String creditAuthToken) {
        this.creditAuthToken = creditAuthToken;
    }
}
