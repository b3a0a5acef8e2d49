/*
 * Holds the fss_start_url and fss_session_id strings decoded from a response, returned unchanged
 * and null when absent.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * KeepClassMembers stops ProGuard from renaming or removing these members, so the JSONHint setters
 * keep their names when the response is bound at run time.
 */
@KeepClassMembers
public class GiftStartResultBean extends ApiResponse {

    private String fssStartUrl;

    private String fssSessionId;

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
