package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import payment.model.ThreeDsTarget;

import proguard.annotation.KeepClassMembers;

/**
 * 3Dセキュア認証開始レスポンス. When the card is a 3-D Secure target, the ACS URL, PaReq, MD
 * and term URL to open in the browser; always the order and tracking ids of the charge being
 * prepared and the charge limit.
 */
@KeepClassMembers
public class ChargeCall3dsAuthResultBean extends ApiResponse {
    private ThreeDsTarget authResult = ThreeDsTarget.NONE;
    private String acsUrl;
    private String pareq;
    private String md;
    private String termUrl;
    private String orderId;
    private String rrsTrackingId;
    private int limitChargeAmount;

    /**
     * "00" target, "01" not a target; NONE when the reply had no known value.
     */
    public ThreeDsTarget getAuthResult() {
        return authResult;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getPareq() {
        return pareq;
    }

    public String getMd() {
        return md;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRrsTrackingId() {
        return rrsTrackingId;
    }

    public int getLimitChargeAmount() {
        return limitChargeAmount;
    }

    @JSONHint(name = "auth_result")
    public void setAuthResult(String authResult) {
        this.authResult = ThreeDsTarget.getEnum(authResult);
    }

    @JSONHint(name = "acs_url")
    public void setAcsUrl(String acsUrl) {
        this.acsUrl = acsUrl;
    }

    @JSONHint(name = "pareq")
    public void setPareq(String pareq) {
        this.pareq = pareq;
    }

    @JSONHint(name = "md")
    public void setMd(String md) {
        this.md = md;
    }

    @JSONHint(name = "term_url")
    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    @JSONHint(name = "order_id")
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @JSONHint(name = "rrs_tracking_id")
    public void setRrsTrackingId(String rrsTrackingId) {
        this.rrsTrackingId = rrsTrackingId;
    }

    @JSONHint(name = "limit_charge_amount")
    public void setLimitChargeAmount(int limitChargeAmount) {
        this.limitChargeAmount = limitChargeAmount;
    }
}
