package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * <p>
 * 取引確認APIのレスポンスを格納するクラス。<br>
 * <table border="1" cellspacing="0" width="300">
 * <tr>
 * <th>Key</th><th>Name</th>
 * <tr>
 * <td>status</td><td>取引ステータス</td>
 * </tr>
 * <tr>
 * <td>session_id</td><td>セッションID</td>
 * </tr>
 * <tr>
 * <td>fss_url</td><td>FSS connectionの起点URL</td>
 * </tr>
 * </table><br>
 *
 *
 */
public class EdyTransactionCheckResultBean extends ApiResponse {

    /**
     * This defaults to false when "status" is missing, which reads the same as an explicit false.
     */
    private boolean status;

    private String sessionId;

    /**
     * sessionId and fssUrl stay null when their keys are missing, and the getters return them
     * unchecked.
     */
    private String fssUrl;

    /**
     * 取引ステータスを取得した場合に呼ばれる<br>
     * @param status 取引ステータス(true:あり false:なし)
     */
    @JSONHint(name = "status")
    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * セッションIDを取得した場合に呼ばれる<br>
     * @param sessionId セッションID
     */
    @JSONHint(name = "session_id")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * FSS connectionの起点URLを取得した場合に呼ばれる<br>
     * @param fssUrl FSS connectionの起点URL
     */
    @JSONHint(name = "fss_url")
    public void setFssUrl(String fssUrl) {
        this.fssUrl = fssUrl;
    }

    /**
     * 取引ステータスを取得するメソッド。<br>
     * @return 取引ステータス(true:あり false:なし)
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * セッションIDを取得するメソッド。<br>
     * @return セッションID
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * FSS connectionの起点URLを取得するメソッド。<br>
     * @return FSS connectionの起点URL
     */
    public String getFssUrl() {
        return fssUrl;
    }

}
