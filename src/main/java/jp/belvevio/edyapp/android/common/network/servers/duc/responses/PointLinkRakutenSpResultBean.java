/*
 * Holds the two message strings returned by the point linkage call. JSONIC fills them from
 * linkage_message_1 and linkage_message_2 through the setters.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ポイント連携APIのレスポンス
 */
public class PointLinkRakutenSpResultBean extends ApiResponse {

    /**
     * メッセージ1
     */
    private String linkageMessage1;

    /**
     * メッセージ2
     */
    private String linkageMessage2;

    /**
     * メッセージ1を取得
     *
     * @return linkageMessage1 メッセージ1
     */
    public String getLinkageMessage1() {
        // No default is applied, so a message missing from the response reads as null.
        return linkageMessage1;
    }

    /**
     * メッセージ2を取得
     *
     * @return linkageMessage2 メッセージ2
     */
    public String getLinkageMessage2() {
        return linkageMessage2;
    }

    /**
     * メッセージ1を設定
     *
     * @param message メッセージ1
     */
    @JSONHint(name = "linkage_message_1")
    public void setLinkageMessage1(String message) {
        // The hint name, not the parameter or field name, picks which JSON key lands here, in this
        // case linkage_message_1.
        this.linkageMessage1 = message;
    }

    /**
     * メッセージ2を設定
     *
     * @param message メッセージ2
     */
    @JSONHint(name = "linkage_message_2")
    public void setLinkageMessage2(String message) {
        this.linkageMessage2 = message;
    }
}
