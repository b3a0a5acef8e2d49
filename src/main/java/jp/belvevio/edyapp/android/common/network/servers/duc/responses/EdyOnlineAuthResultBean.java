/*
 * Holds the online authentication response, which carries a single token. JSONIC sets it from
 * "auth_token", and it stays null when that key is missing.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * オンライン用認証APIのレスポンスを格納するクラス。
 */
public class EdyOnlineAuthResultBean extends ApiResponse {

    /**
     * Read back through getAuthToken. Nothing here checks it for emptiness or format.
     */
    private String authToken; // オンライン用認証トークン

    /**
     * オンライン用認証トークンを取得した場合に呼び出されます。
     *
     * @param authToken オンライン用認証トークン
     */
    @JSONHint(name = "auth_token")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * オンライン用認証トークンを取得するメソッド。
     *
     * @return オンライン用認証トークン
     */
    public String getAuthToken() {
        return authToken;
    }
}
