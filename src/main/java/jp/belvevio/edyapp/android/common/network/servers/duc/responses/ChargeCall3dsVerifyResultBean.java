package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * 3Dセキュア認証結果確認レスポンス. Sent after the card holder's 3-D Secure step: the order and
 * tracking ids of the charge to submit and the charge limit.
 */
@KeepClassMembers
public class ChargeCall3dsVerifyResultBean extends ApiResponse {
    private String orderId;
    private String rrsTrackingId;
    private int limitChargeAmount;

    public String getOrderId() {
        return orderId;
    }

    public String getRrsTrackingId() {
        return rrsTrackingId;
    }

    public int getLimitChargeAmount() {
        return limitChargeAmount;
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
