/*
 * Holds a point account's basic details: the account, oldEdyNo and a list of tokens, one per API.
 * JSONIC fills the fields from old_edy_no, point_account and rdc_token_list, and creates an
 * RdcTokenInfo for each element of the array. The two-argument constructor lets code build a token
 * entry directly, without parsing.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;
import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ポイントアカウント基本情報外部提供メソッドから返却されるデータ。
 */
public class RaeGetPointAccountInfoResultBean extends ApiResponse {

    /**
     * Read from old_edy_no and stored as given.
     */
    private String oldEdyNo;

    private String pointAccount;

    /**
     * Null when rdc_token_list is missing. It is returned as the same list, not a copy.
     */
    private List<RdcTokenInfo> tokenList;

    public String getOldEdyNo() {
        return oldEdyNo;
    }

    public String getPointAccount() {
        return pointAccount;
    }

    public List<RdcTokenInfo> getTokenList() {
        return tokenList;
    }

    // JSON解析用setter
    @JSONHint(name = "old_edy_no")
    public void setOldEdyNo(String oldEdyNo) {
        this.oldEdyNo = oldEdyNo;
    }

    @JSONHint(name = "point_account")
    public void setPointAccount(String pointAccount) {
        this.pointAccount = pointAccount;
    }

    @JSONHint(name = "rdc_token_list")
    public void setTokenList(List<RdcTokenInfo> tokenList) {
        this.tokenList = tokenList;
    }

    /**
     * RdcTokenInfoの構造体。
     */
    public static class RdcTokenInfo implements Serializable {

        /**
         * トークン毎のAPI名。
         */
        private String apiName;

        /**
         * APIのトークン
         */
        private String token;

        /**
         * コンストラクタ
         * @param apiName API名
         * @param token トークン
         */
        public RdcTokenInfo(String apiName, String token) {
            // Sets both values at once and does not check for null or empty arguments. Declaring
            // this constructor removes Java's implicit default one, which is why the empty
            // constructor below is written out to keep a no-argument way to create the bean.
            this.apiName = apiName;
            this.token = token;
        }

        /**
         * 空のコンストラクタ
         */
        public RdcTokenInfo() {
        }

        public String getApiName() {
            return apiName;
        }

        public String getToken() {
            return token;
        }

        // JSON解析用setter
        @JSONHint(name = "api_name")
        public void setApiName(String apiName) {
            this.apiName = apiName;
        }

        @JSONHint(name = "token")
        public void setToken(String token) {
            this.token = token;
        }
    }
}
