/*
 * Holds the response that carries the destination URL for the screen: JSONIC fills it from the
 * target_url key through the annotated setter, and the getter returns null until then.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * マイナンバーポイント画面URL取得APIのレスポンスクラスです。.
 */
public class MyNumberPointCreateTargetUrlResultBean extends ApiResponse {

    /**
     * 遷移先URL.
     */
    private String targetUrl;

    public String getTargetUrl() {
        return targetUrl;
    }

    @JSONHint(name = "target_url")
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
