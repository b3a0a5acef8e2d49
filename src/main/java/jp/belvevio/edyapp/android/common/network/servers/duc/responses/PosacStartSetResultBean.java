/*
 * Holds the response of the point card link-setting call, with the same shape as the unlinking
 * response. JSONIC fills fssUrl and sessionId from fss_url and session_id, and the getters return
 * them.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ポイントカード紐付け設定メソッドのレスポンス
 */
public class PosacStartSetResultBean extends ApiResponse {

    /**
     * FSSのベースURL
     */
    private String fssUrl;

    /**
     * セッションID。
     */
    private String sessionId;

    /**
     * FSSのベースURLを取得。
     *
     * @return FSSのベースURL
     */
    public String getFssUrl() {
        // Null becomes an empty string here, so callers always get a non-null URL. The session ID
        // getter has no such default.
        return (fssUrl == null) ? "" : fssUrl;
    }

    /**
     * セッションIDを取得。
     *
     * @return セッションID
     */
    public String getSessionId() {
        // Returns null when session_id was missing from the response.
        return sessionId;
    }

    // JSON解析用setter。
    @JSONHint(name = "fss_url")
    public void setFssUrl(String fssUrl) {
        this.fssUrl = fssUrl;
    }

    @JSONHint(name = "session_id")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
