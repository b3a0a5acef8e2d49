/*
 * Holds the result of linking a direct payment point: two message strings and the target point
 * info. JSONIC sets them from linkage_message_1, linkage_message_2 and target_point, and the
 * getters return them unchanged.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import payment.model.PointInfo;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * 直接払いポイント連携のレスポンスデータ保持用のJavaBeans
 */
public class PointLinkDirectPointResultBean extends ApiResponse {

    private String linkageMessage1;
    private String linkageMessage2;
    /**
     * Parsed from the target_point object into PointInfo, the same model several other responses
     * in this package use. It is null when that object is missing.
     */
    private PointInfo pointIssuerInfo;

    public String getLinkageMessage1() {
        return linkageMessage1;
    }

    public String getLinkageMessage2() {
        return linkageMessage2;
    }

    public PointInfo getPointIssuerInfo() {
        return pointIssuerInfo;
    }

    // JSON解析用setter
    @JSONHint(name = "linkage_message_1")
    public void setLinkageMessage1(String linkageMessage1) {
        this.linkageMessage1 = linkageMessage1;
    }

    @JSONHint(name = "linkage_message_2")
    public void setLinkageMessage2(String linkageMessage2) {
        this.linkageMessage2 = linkageMessage2;
    }

    @JSONHint(name = "target_point")
    public void setPointIssuerInfo(PointInfo pointIssuerInfo) {
        this.pointIssuerInfo = pointIssuerInfo;
    }
}
