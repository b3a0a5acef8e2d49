/*
 * Holds the balance-clear start response. JSONIC binds "fn_url" to a nested StartResponse object
 * and the other keys to strings. Those strings are the completion-notice URL, the error-notice URL
 * and a session ID. The getter for fn_url never returns null, while the string getters return null
 * for missing keys.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import felica.model.StartResponse;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * クリア開始APIのレスポンスを格納するクラス。
 */
public class EdyClearStartResultBean extends ApiResponse {

    /**
     * A decoded object rather than a plain URL string, because "fn_url" arrives as a nested JSON
     * object.
     */
    private StartResponse fnUrl;
    private String fssUrlDelete;
    private String fssUrlPostDelete;
    private String sessionId;

    /**
     * 初期化処理の詳細なURLを取得した場合に呼び出されます。
     *
     * @param fnUrl 初期化処理の詳細なURL
     */
    @JSONHint(name = "fn_url")
    public void setFnUrl(StartResponse fnUrl) {
        this.fnUrl = fnUrl;
    }

    /**
     * 残高クリア完了通知URLを取得した場合に呼び出されます。
     *
     * @param fssUrlDelete 残高クリア完了通知URL
     */
    @JSONHint(name = "fss_url_delete")
    public void setFssUrlDelete(String fssUrlDelete) {
        this.fssUrlDelete = fssUrlDelete;
    }

    /**
     * 残高クリア完了通知エラーURLを取得した場合に呼び出されます。
     *
     * @param fssUrlPostDelete 残高クリア完了通知エラーURL
     */
    @JSONHint(name = "fss_url_post_delete")
    public void setFssUrlPostDelete(String fssUrlPostDelete) {
        this.fssUrlPostDelete = fssUrlPostDelete;
    }

    /**
     * セッションIDを格納した場合に呼び出されます。
     *
     * @param sessionId セッションID
     */
    @JSONHint(name = "session_id")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 初期化処理の詳細なURLを取得するメソッド。
     *
     * @return 初期化処理の詳細なURL。<br>
     *         "fn_url" の情報を取得できなかった場合は、{@link StartResponse}の新しいオブジェクトを返します。
     */
    public StartResponse getFnUrl() {
        // Never null. When "fn_url" was absent, each call builds a new empty StartResponse, so
        // changes made to that returned object are lost by the next call.
        return fnUrl == null ? new StartResponse() : fnUrl;
    }

    /**
     * 残高クリア完了通知URLを取得するメソッド。
     *
     * @return 残高クリア完了通知URL
     */
    public String getFssUrlDelete() {
        return fssUrlDelete;
    }

    /**
     * 残高クリア完了通知エラーURLを取得するメソッド。
     *
     * @return 残高クリア完了通知エラーURL
     */
    public String getFssUrlPostDelete() {
        return fssUrlPostDelete;
    }

    /**
     * セッションIDを格納したメソッド。
     *
     * @return セッションID
     */
    public String getSessionId() {
        return sessionId;
    }
}
