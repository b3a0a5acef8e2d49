package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * 会員カードチャージ開始レスポンス: the FeliCa server session that writes the charged value to the chip (its
 * start URL and session id) and the charge limit the server applied.
 */
@KeepClassMembers
public class ChargeStartUucChargeResultBean extends ApiResponse {
    private String fssSessionId;
    private String fssStartUrl;
    private int limitChargeAmount;

    public String getFssSessionId() {
        return fssSessionId;
    }

    public String getFssStartUrl() {
        return fssStartUrl;
    }

    /**
     * The most that may be charged now, after the server checked the online limits.
     */
    public int getLimitChargeAmount() {
        return limitChargeAmount;
    }

    @JSONHint(name = "fss_session_id")
    public void setFssSessionId(String fssSessionId) {
        this.fssSessionId = fssSessionId;
    }

    @JSONHint(name = "fss_start_url")
    public void setFssStartUrl(String fssStartUrl) {
        this.fssStartUrl = fssStartUrl;
    }

    @JSONHint(name = "limit_charge_amount")
    public void setLimitChargeAmount(int limitChargeAmount) {
        this.limitChargeAmount = limitChargeAmount;
    }
}
