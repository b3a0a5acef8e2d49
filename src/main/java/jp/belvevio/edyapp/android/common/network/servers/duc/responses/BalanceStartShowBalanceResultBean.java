/*
 * Carries the FSS URL and session ID returned when a card balance check starts; the fss_url and
 * session_id keys reach the fields through the setters' JSONHint names.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * FeliCaカード残高確認情報開始 Api共通で利用するResponseBeanです。<br />
 */
@KeepClassMembers
public class BalanceStartShowBalanceResultBean extends ApiResponse {

    /** FSSのURL. */
    private String fssUrl;

    /** セッションID. */
    private String sessionId;

    /**
     * FSSのURLを取得します。<br />
     *
     * @return FSSのURL
     */
    public String getFssUrl() {
        // A missing or null URL comes back as an empty string, so this getter never returns null,
        // unlike getSessionId, which stays null until set.
        return fssUrl == null ? "" : fssUrl;
    }

    /**
     * セッションIDを取得します。<br />
     *
     * @return セッションID
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * FSSのURLを設定します。<br />
     *
     * @param fssUrl
     *            FSSのURL
     */
    @JSONHint(name = "fss_url")
    public void setFssUrl(final String fssUrl) {
        this.fssUrl = fssUrl;
    }

    /**
     * セッションIDを設定します。<br />
     *
     * @param sessionId
     *            セッションID
     */
    @JSONHint(name = "session_id")
    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }
}
