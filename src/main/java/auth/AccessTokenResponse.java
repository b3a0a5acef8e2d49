/*
 * Holds the fields of a token reply. The JSONIC decoder fills them through the setters, whose
 * JSONHint names map snake_case keys such as access_token and expires_in onto the fields, and
 * callers read them back through the getters.
 */
package auth;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

import edy.net.request.ApiResponse;

@KeepClassMembers
public class AccessTokenResponse extends ApiResponse {

    private String accessToken;

    /**
     * Stays 0 when the reply has no expires_in key, because the field is a primitive long.
     */
    private long expiresIn;

    private String scope;

    private String tokenType;

    @JSONHint(name = "access_token")
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @JSONHint(name = "expires_in")
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    @JSONHint(name = "scope")
    public void setScope(String scope) {
        this.scope = scope;
    }

    @JSONHint(name = "token_type")
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public long getExpiresIn() {
        return this.expiresIn;
    }

    public String getScope() {
        return this.scope;
    }

    public String getTokenType() {
        return this.tokenType;
    }
}
