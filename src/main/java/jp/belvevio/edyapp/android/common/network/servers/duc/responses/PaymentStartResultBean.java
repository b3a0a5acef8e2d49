/*
 * Holds an FSS session id and URL; the id binds from session_id, not from fss_session_id as in
 * GiftStartResultBean.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * ProGuard keeps these members, so the setters survive shrinking and JSON binding still finds them
 * by name.
 */
@KeepClassMembers
public class PaymentStartResultBean extends ApiResponse {

    private String fssSessionId;

    private String fssUrl;

    public String getFssSessionId() {
        return fssSessionId;
    }

    public String getFssUrl() {
        return fssUrl;
    }

    @JSONHint(name = "session_id")
    public void setFssSessionId(String fssSessionId) {
        this.fssSessionId = fssSessionId;
    }

    @JSONHint(name = "fss_url")
    public void setFssUrl(String fssUrl) {
        this.fssUrl = fssUrl;
    }
}
