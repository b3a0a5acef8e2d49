package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * クレジットカードチャージ開始レスポンス: the FeliCa server session that writes the charged value to the chip (its
 * URL and session id).
 */
@KeepClassMembers
public class ChargeStartCreditCardResultBean extends ApiResponse {
    private String fssSessionId;
    private String fssUrl;

    public String getFssSessionId() {
        return fssSessionId;
    }

    public String getFssUrl() {
        return fssUrl;
    }

    @JSONHint(name = "fss_session_id")
    public void setFssSessionId(String fssSessionId) {
        this.fssSessionId = fssSessionId;
    }

    @JSONHint(name = "fss_url")
    public void setFssUrl(String fssUrl) {
        this.fssUrl = fssUrl;
    }
}
