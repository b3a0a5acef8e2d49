/*
 * Carries the FSS session ID and FSS start URL returned when a CBT subtraction starts; they are
 * set from fss_session_id and fss_start_url.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ＣＢＴ開始のレスポンスデータ
 *
 */
public class CbtStartSubtractResultBean extends ApiResponse {

    /** FSSセッションID. */
    private String fssSessionId;

    /** FSS開始URL. */
    private String fssStartUrl;

    /**
     * FSSセッションIDを取得します。<br />
     * 
     * @return FSSセッションID
     */
    public String getFssSessionId() {
        return fssSessionId;
    }

    /**
     * FSS開始URLを取得します。<br />
     * 
     * @return FSS開始URL
     */
    public String getFssStartUrl() {
        // Returns null when the URL was not sent, unlike
        // BalanceStartShowBalanceResultBean.getFssUrl, which returns an empty string in that case.
        return fssStartUrl;
    }

    /**
     * FSSセッションIDを設定します。<br />
     * 
     * @param fssSessionId FSSセッションID
     */
    @JSONHint(name = "fss_session_id")
    public void setFssSessionId(String fssSessionId) {
        this.fssSessionId = fssSessionId;
    }

    /**
     * FSS開始URLを設定します。<br />
     * 
     * @param fssStartUrl FSS開始URL
     */
    @JSONHint(name = "fss_start_url")
    public void setFssStartUrl(String fssStartUrl) {
        this.fssStartUrl = fssStartUrl;
    }
}
