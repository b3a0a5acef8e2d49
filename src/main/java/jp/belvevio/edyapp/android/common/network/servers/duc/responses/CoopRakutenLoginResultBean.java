/*
 * Holds the login response values access_token, token_secret, uid_val and key_ver. The annotated
 * setters fill them during JSON decoding, and the getters read them back.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class CoopRakutenLoginResultBean extends ApiResponse {
    private String accessToken;
    private String tokenSecret;
    private String uidVal;
    /**
     * keyVer is a short, so it can only hold values from -32768 to 32767. If key_ver is missing,
     * the field keeps its default of 0.
     */
    private short keyVer;

    public String getAccessToken() {
        return accessToken;
    }

    public short getKeyVer() {
        return keyVer;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getUidVal() {
        return uidVal;
    }

    @JSONHint(name = "access_token")
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @JSONHint(name = "key_ver")
    public void setKeyVer(short keyVer) {
        this.keyVer = keyVer;
    }

    @JSONHint(name = "token_secret")
    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    @JSONHint(name = "uid_val")
    public void setUidVal(String uidVal) {
        this.uidVal = uidVal;
    }
}
