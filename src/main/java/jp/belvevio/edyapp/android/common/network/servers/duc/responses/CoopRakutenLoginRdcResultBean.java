/*
 * Holds one JSON response decoded with JSONIC: an access token, a UID value, a token secret, a
 * short key version, oldEdyNo, and a list of RdcTokenInfo pairs of API name and token. Each setter
 * carries a @JSONHint naming its snake_case key, so decoding fills the fields through the setters.
 * The getters hand the stored values back unchanged.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import java.io.Serializable;
import java.util.List;

import net.arnx.jsonic.JSONHint;

/**
 * 楽天ID連携 のレスポンス
 */
public class CoopRakutenLoginRdcResultBean extends ApiResponse {

    /** アクセストークン */
    private String accessToken;

    /** UID値 */
    private String uidVal;

    /** トークンシークレット */
    private String tokenSecret;

    /** 鍵バージョン */
    private short keyVer;

    /** 旧Edy番号 */
    private String oldEdyNo;

    /** トークン情報リスト */
    private List<RdcTokenInfo> tokenList;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Stays 0 when the response has no key_ver, because a short field defaults to zero and only
     * the setter changes it.
     */
    public short getKeyVer() {
        return keyVer;
    }

    public String getOldEdyNo() {
        return oldEdyNo;
    }

    /**
     * Returns the list the setter stored, not a copy, or null when the setter was never called.
     */
    public List<RdcTokenInfo> getTokenList() {
        return tokenList;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getUidVal() {
        return uidVal;
    }

    @JSONHint(name = "access_token")
    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    @JSONHint(name = "key_ver")
    public void setKeyVer(final short keyVer) {
        this.keyVer = keyVer;
    }

    @JSONHint(name = "old_edy_no")
    public void setOldEdyNo(final String oldEdyNo) {
        this.oldEdyNo = oldEdyNo;
    }

    /**
     * rdc_token_list is the only key whose name differs from its field beyond case style, so this
     * hint alone ties it to tokenList.
     */
    @JSONHint(name = "rdc_token_list")
    public void setTokenList(final List<RdcTokenInfo> tokenList) {
        this.tokenList = tokenList;
    }

    @JSONHint(name = "token_secret")
    public void setTokenSecret(final String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    @JSONHint(name = "uid_val")
    public void setUidVal(final String uidVal) {
        this.uidVal = uidVal;
    }

    /**
     * トークン情報
     */
    public static class RdcTokenInfo implements Serializable {
        /** API名 */
        private String apiName;

        /** トークン*/
        private String token;

        /**
         * 空のコンストラクタ
         */
        public RdcTokenInfo() {
            // Leaves apiName and token null until the setters run; the two-argument constructor
            // below fills both at once.
            super();
        }

        /**
         * コンストラクタ
         * @param apiName API名
         * @param token トークン
         */
        public RdcTokenInfo(final String apiName, final String token) {
            super();
            this.apiName = apiName;
            this.token = token;
        }

        public String getApiName() {
            return apiName;
        }

        public String getToken() {
            return token;
        }

        @JSONHint(name = "api_name")
        public void setApiName(final String apiName) {
            this.apiName = apiName;
        }

        @JSONHint(name = "token")
        public void setToken(final String token) {
            this.token = token;
        }
    }
}
