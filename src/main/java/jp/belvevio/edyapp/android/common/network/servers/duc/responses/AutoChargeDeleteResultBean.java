/*
 * Holds the result of an auto-charge removal call. The JSON reader fills it through the
 * JSONHint-named setters, and callers read it back through the matching getters. Besides the
 * already-removed flag it carries id, level, reason and result strings. Each field keeps its Java
 * default, false or null, when its key is absent.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import net.arnx.jsonic.JSONHint;

import edy.net.request.ApiResponse;

/**
 * オートチャージ登録解除レスポンスデータ
 */
public class AutoChargeDeleteResultBean extends ApiResponse {

    /** オートチャージ設定解除済みかどうかのフラグ. */
    private boolean acAlreadyDeleted;
    private String id;
    private String level;
    private String reason;
    private String result;

    public boolean getAcAlreadyDeleted() {
        // Returns false both when the server sent false and when no acAlreadyDeleted key arrived.
        return acAlreadyDeleted;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getReason() {
        return reason;
    }

    public String getResult() {
        return result;
    }

    @JSONHint(name = "acAlreadyDeleted")
    public void setAcAlreadyDeleted(boolean param) {
        acAlreadyDeleted = param;
    }

    @JSONHint(name = "id")
    public void setId(final String param) {
        id = param;
    }

    @JSONHint(name = "level")
    public void setLevel(final String param) {
        level = param;
    }

    @JSONHint(name = "reason")
    public void setReason(final String param) {
        reason = param;
    }

    @JSONHint(name = "result")
    public void setResult(final String param) {
        result = param;
    }
}
