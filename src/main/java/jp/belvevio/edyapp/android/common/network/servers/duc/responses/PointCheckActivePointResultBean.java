/*
 * Carries the result of a check on whether a point can be set. JSONIC fills activeResult and
 * linkUrl from active_result and link_url through the setters, and the getters return them
 * unchanged, or null when a key is missing.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ポイントの設定可否APIのレスポンス
 */
public class PointCheckActivePointResultBean extends ApiResponse {

    /**
     * 可否判定結果
     */
    private String activeResult;

    /**
     * ウェブ画面URL
     */
    private String linkUrl;

    /**
     * 可否判定結果を取得
     *
     * @return activeResult 可否判定結果
     */
    public String getActiveResult() {
        // Returns the raw string from the response; this bean does not map it to a fixed set of
        // values.
        return activeResult;
    }

    /**
     * ウェブ画面URLを取得
     *
     * @return linkUrl ウェブ画面URL
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    //================================================
    //  JSON解析用setter
    //================================================

    @JSONHint(name = "active_result")
    public void setActiveResult(String activeResult) {
        this.activeResult = activeResult;
    }

    @JSONHint(name = "link_url")
    public void setLinkUrl(String webUrl) {
        this.linkUrl = webUrl;
    }
}
