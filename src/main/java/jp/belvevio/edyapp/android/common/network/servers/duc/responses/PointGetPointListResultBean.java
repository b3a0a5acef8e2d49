/*
 * Holds the external point list response. JSONIC fills the three fields from active_point,
 * err_message and linkable_point_list through the setters, and the getters return them unchanged,
 * with no empty defaults.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import payment.model.PointInfo;

import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * 外部ポイント情報取得APIのレスポンスデータ保持用のJavaBeans
 *
 * - エラーメッセージ(ポイントが取得できないときに表示するエラーメッセージ)
 * - 有効ポイント情報
 * - ポイント一覧
 */
public class PointGetPointListResultBean extends ApiResponse {

    private PointInfo activePoint;

    /**
     * Read from err_message, so the field name does not match the JSON key.
     */
    private String pointErrorMessage;

    /**
     * Null, not an empty list, when linkable_point_list is missing. The getter returns this same
     * list, so callers need to check for null.
     */
    private List<PointInfo> pointIssuerList;

    public PointInfo getActivePoint() {
        return activePoint;
    }

    public String getPointErrorMessage() {
        return pointErrorMessage;
    }

    public List<PointInfo> getPointIssuerList() {
        return pointIssuerList;
    }

    // JSON解析用setter
    @JSONHint(name = "active_point")
    public void setActivePoint(PointInfo activePoint) {
        this.activePoint = activePoint;
    }

    @JSONHint(name = "err_message")
    public void setPointErrorMessage(String pointErrorMessage) {
        this.pointErrorMessage = pointErrorMessage;
    }

    @JSONHint(name = "linkable_point_list")
    public void setPointIssuerList(List<PointInfo> pointIssuerList) {
        this.pointIssuerList = pointIssuerList;
    }

}
