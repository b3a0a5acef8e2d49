/*
 * Holds the receipt start response: JSONIC maps the fss_session_id and fss_start_url keys onto two
 * string fields through the annotated setters. Both getters return null until their setter has
 * run, so callers reading them must handle a missing value.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * レシートスタートレスポンスボディクラスです。
 */
public class ReceiptStartResultBean extends ApiResponse {

    /**
     * FSSセッションID。
     */
    private String fssSessionId;

    /**
     * FSS起動URL
     */
    private String fssStartUrl;

    public String getFssSessionId() {
        return fssSessionId;
    }

    public String getFssStartUrl() {
        return fssStartUrl;
    }

    @JSONHint(name = "fss_session_id")
    public void setFssSessionId(String fssSessionId) {
        this.fssSessionId = fssSessionId;
    }

    @JSONHint(name = "fss_start_url")
    public void setFssStartUrl(String fssStartUrl) {
        this.fssStartUrl = fssStartUrl;
    }
}
