/*
 * Holds the parsed result of an indirect point conversion call. JSONIC fills the fields through
 * the annotated setters, mapping the keys jump_url, change_message_1 to change_message_4 and
 * target_point. Callers read the values back through the getters. The nested TargetPointInfo is
 * parsed from the target_point object with its own key mapping and is Serializable. Every getter
 * returns the stored value as is, so any key missing from the response reads as null.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * 間接払いポイント変換用APIの結果を格納するクラス。
 */
public class PointChangeIndirectPointResultBean extends ApiResponse {

    /**
     * Taken from jump_url. It is null until the setter runs, or if the key is missing.
     */
    private String jumpUrl;
    /**
     * The keys change_message_1 to change_message_4 each fill one of these four fields in the same
     * order. None of them gets an empty-string default.
     */
    private String message1;
    private String message2;
    private String message3;
    private String message4;
    /**
     * Built from the nested target_point object, so it is null when the response has no such
     * object.
     */
    private TargetPointInfo targetPointInfo;

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public String getMessage1() {
        return this.message1;
    }

    public String getMessage2() {
        return this.message2;
    }

    public String getMessage3() {
        return this.message3;
    }

    public String getMessage4() {
        return this.message4;
    }

    public TargetPointInfo getTargetPointInfo() {
        return this.targetPointInfo;
    }

    @JSONHint(name = "jump_url")
    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    @JSONHint(name = "change_message_1")
    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    @JSONHint(name = "change_message_2")
    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    @JSONHint(name = "change_message_3")
    public void setMessage3(String message3) {
        this.message3 = message3;
    }

    @JSONHint(name = "change_message_4")
    public void setMessage4(String message4) {
        this.message4 = message4;
    }

    @JSONHint(name = "target_point")
    public void setTargetPointInfo(TargetPointInfo targetPointInfo) {
        this.targetPointInfo = targetPointInfo;
    }

    /**
     * The url key fills pictureUrl and point_is_id fills pointIssuerId, so the Java names do not
     * match the JSON keys.
     */
    public static class TargetPointInfo implements Serializable {

        private String pictureUrl;
        private String pointIssuerId;
        private String pointIssuerName;

        public String getPictureUrl() {
            return this.pictureUrl;
        }

        public String getPointIssuerId() {
            return this.pointIssuerId;
        }

        public String getPointIssuerName() {
            return this.pointIssuerName;
        }

        @JSONHint(name = "url")
        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        @JSONHint(name = "point_is_id")
        public void setPointIssuerId(String pointIssuerId) {
            this.pointIssuerId = pointIssuerId;
        }

        @JSONHint(name = "name")
        public void setPointIssuerName(String pointIssuerName) {
            this.pointIssuerName = pointIssuerName;
        }
    }
}
