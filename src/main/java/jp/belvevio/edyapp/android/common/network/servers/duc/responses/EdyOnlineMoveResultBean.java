package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * <p>
 * オンライン トップ画面遷移APIのレスポンスを格納するクラス<br>
 * <table border="1" cellspacing="0" width="300">
 * <tr>
 * <th>Key</th><th>Name</th>
 * <tr>
 * <td>fss_session_id</td><td>セッション情報</td>
 * </tr>
 * <tr>
 * <td>fss_start_url</td><td>FSS URL</td>
 * </tr>
 * </table><br>
 */
public class EdyOnlineMoveResultBean extends ApiResponse {

    /**
     * The two values arrive under separate keys and are stored unchecked. Either can be null on
     * its own, so code that needs both must check each one.
     */
    private String fssSessionId;
    private String fssStartUrl;

    /**
     * セッション情報を取得した場合に呼ばれる<br>
     * @param fssSessionId セッション情報
     */
    @JSONHint(name = "fss_session_id")
    public void setFssSessionId(String fssSessionId) {
        this.fssSessionId = fssSessionId;
    }

    /**
     * FSS URLを取得した場合に呼ばれる<br>
     * @param fssStartUrl FSS URL
     */
    @JSONHint(name = "fss_start_url")
    public void setFssStartUrl(String fssStartUrl) {
        this.fssStartUrl = fssStartUrl;
    }

    /**
     * セッション情報を取得するメソッド<br>
     * @return セッション情報
     */
    public String getFssSessionId() {
        return fssSessionId;
    }

    /**
     * FSS URLを取得するメソッド<br>
     * @return FSS URL
     */
    public String getFssStartUrl() {
        return fssStartUrl;
    }
}
