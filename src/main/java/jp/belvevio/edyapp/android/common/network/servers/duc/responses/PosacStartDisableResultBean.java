/*
 * Holds the FSS base URL and the session ID returned when a point card is unlinked. JSONIC parses
 * them from fss_url and session_id.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ポイントカード紐付け解除メソッドのレスポンス
 */
public class PosacStartDisableResultBean extends ApiResponse {

    private String fssUrl;

    private String sessionId;

    public String getFssUrl() {
        // A missing fss_url gives an empty string here, but getSessionId still returns null for a
        // missing session_id.
        return (fssUrl == null) ? "" : fssUrl;
    }

    public String getSessionId() {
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
