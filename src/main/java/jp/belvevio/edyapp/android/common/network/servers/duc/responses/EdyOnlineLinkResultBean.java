/*
 * Holds the response for starting or updating an online link, which carries only a token. JSONIC
 * sets it from "auth_token", and it stays null when the key is missing.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * オンライン用連携開始・連携情報更新APIのレスポンスを格納するクラス。
 */
public class EdyOnlineLinkResultBean extends ApiResponse {

    /**
     * Read back through getAuthToken. It is not validated here.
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
