/*
 * Holds an FSS session id and start URL from fss_session_id and fss_start_url; the fields are
 * named sessionId and startUrl, but the accessors use the FSS names, as GiftStartResultBean does.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class NegaStartNegaResultBean extends ApiResponse {

    private String sessionId;

    private String startUrl;

    public String getFssSessionId() {
        return sessionId;
    }

    public String getFssStartUrl() {
        return startUrl;
    }

    @JSONHint(name = "fss_session_id")
    public void setFssSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @JSONHint(name = "fss_start_url")
    public void setFssStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }
}
