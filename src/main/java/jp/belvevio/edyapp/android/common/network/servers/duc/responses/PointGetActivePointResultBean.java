/*
 * Holds the point settings state returned by the server. JSONIC builds an ActivePointInfo from the
 * active_point object and passes it to setActivePointInfo. Inside it, six keys are stored as raw
 * strings, while type is converted into a PointIssuerType while it is parsed. The getters for the
 * site name and url turn null into an empty string; the other getters return null for missing
 * keys.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import point.linkage.PointIssuerType;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ポイント設定状態取得用のAPIの結果を格納するクラス。
 */
public class PointGetActivePointResultBean extends ApiResponse {

    /**
     * Null when the response has no active_point object.
     */
    private ActivePointInfo activePointInfo;

    public ActivePointInfo getActivePointInfo() {
        return this.activePointInfo;
    }

    @JSONHint(name = "active_point")
    public void setActivePointInfo(ActivePointInfo activePointInfo) {
        this.activePointInfo = activePointInfo;
    }

    public static class ActivePointInfo implements Serializable {

        private String imageUrl;

        private String name;

        private String pointIsSiteName;

        private String pointIssuerId;

        private String pointMsg;

        /**
         * Holds the converted issuer type, not the JSON string. PointIssuerType.getPointIssuerType
         * decides what an unknown or null string becomes.
         */
        private PointIssuerType type;

        private String url;

        public String getImageUrl() {
            return this.imageUrl;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Null becomes an empty string here, so callers always get a non-null value. Any value set
         * from the response, even an empty one, is returned unchanged.
         */
        public String getPointIsSiteName() {
            if (this.pointIsSiteName == null) {
                return "";
            }
            return this.pointIsSiteName;
        }

        public String getPointIssuerId() {
            return this.pointIssuerId;
        }

        public String getPointMsg() {
            return this.pointMsg;
        }

        public PointIssuerType getType() {
            return this.type;
        }

        /**
         * Same null-to-empty rule as getPointIsSiteName. imageUrl, which comes from a separate
         * key, has no such default.
         */
        public String getUrl() {
            if (this.url == null) {
                return "";
            }
            return this.url;
        }

        /**
         * img_url fills imageUrl. This is a different key from url, which fills the url field.
         */
        @JSONHint(name = "img_url")
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @JSONHint(name = "name")
        public void setName(String name) {
            this.name = name;
        }

        @JSONHint(name = "point_is_site_name")
        public void setPointIsSiteName(String pointIsSiteName) {
            this.pointIsSiteName = pointIsSiteName;
        }

        @JSONHint(name = "point_is_id")
        public void setPointIssuerId(String pointIssuerId) {
            this.pointIssuerId = pointIssuerId;
        }

        @JSONHint(name = "point_msg")
        public void setPointMsg(String pointMsg) {
            this.pointMsg = pointMsg;
        }

        /**
         * Takes the raw string and converts it during parsing, so this setter takes a String while
         * getType returns a PointIssuerType.
         */
        @JSONHint(name = "type")
        public void setType(String type) {
            this.type = PointIssuerType.getPointIssuerType(type);
        }

        @JSONHint(name = "url")
        public void setUrl(String url) {
            this.url = url;
        }
    }
}
