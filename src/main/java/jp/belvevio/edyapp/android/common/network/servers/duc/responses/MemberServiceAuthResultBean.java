/*
 * Holds the auth_token string decoded from a response; the getter returns null when the key was
 * absent, since no default is set.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class MemberServiceAuthResultBean extends ApiResponse {

    private String authToken;

    /**
     * @return authToken 認証トークン
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * @param value 認証トークン
     */
    @JSONHint(name = "auth_token")
    public void setAuthToken(String value) {
        this.authToken = value;
    }

}
