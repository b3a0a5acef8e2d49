/*
 * Holds the three strings returned by the deposit start call: a session ID, a start URL and an
 * expiration date. The hinted setters fill them during decoding.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class DepositStartResultBean extends ApiResponse {
    private String fssSessionId;
    private String fssStartUrl;
    /**
     * expirationDate stays a raw string. Nothing here parses it, so the caller handles its format
     * and any time zone.
     */
    private String expirationDate;

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getFssSessionId() {
        return fssSessionId;
    }

    public String getFssStartUrl() {
        return fssStartUrl;
    }

    @JSONHint(name = "expiration_date")
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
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
