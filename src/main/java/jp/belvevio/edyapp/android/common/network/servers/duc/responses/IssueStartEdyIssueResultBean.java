/*
 * Holds six values decoded from a response: a session id, screen and dialog messages, an fn_url
 * object of type StartResponse, and two FSS URLs. The getters for the two messages and for fn_url
 * substitute empty values when the key was absent. The session id and both URLs are returned as
 * decoded and may be null.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import felica.model.StartResponse;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class IssueStartEdyIssueResultBean extends ApiResponse {

    private String sessionId;

    private String screenMsg;

    private String dialogMsg;

    /**
     * fn_url is decoded as a nested object into StartResponse, not as a plain string.
     */
    private StartResponse fnUrl;

    private String fssUrlPrepareIssue;

    /**
     * Edy発行(FSS)URL
     */
    private String fssUrlIssue;

    public String getDialogMsg() {
        // An absent dialog_msg reads as an empty string, so callers can show it without a null
        // check.
        if (dialogMsg == null) {
            return "";
        }
        return dialogMsg;
    }

    public StartResponse getFnUrl() {
        // When fn_url was absent, each call builds a new default StartResponse, so changes made to
        // it are not kept.
        if (fnUrl == null) {
            return new StartResponse();
        }
        return fnUrl;
    }

    public String getFssUrlIssue() {
        return fssUrlIssue;
    }

    public String getFssUrlPrepareIssue() {
        return fssUrlPrepareIssue;
    }

    public String getScreenMsg() {
        if (screenMsg == null) {
            return "";
        }
        return screenMsg;
    }

    public String getSessionId() {
        return sessionId;
    }

    @JSONHint(name = "dialog_msg")
    public void setDialogMsg(String dialogMsg) {
        this.dialogMsg = dialogMsg;
    }

    @JSONHint(name = "fn_url")
    public void setFnUrl(StartResponse fnUrl) {
        this.fnUrl = fnUrl;
    }

    @JSONHint(name = "fss_url_issue")
    public void setFssUrlIssue(String fssUrlIssue) {
        this.fssUrlIssue = fssUrlIssue;
    }

    @JSONHint(name = "fss_url_prepare_issue")
    public void setFssUrlPrepareIssue(String fssUrlPrepareIssue) {
        this.fssUrlPrepareIssue = fssUrlPrepareIssue;
    }

    @JSONHint(name = "screen_msg")
    public void setScreenMsg(String screenMsg) {
        this.screenMsg = screenMsg;
    }

    @JSONHint(name = "session_id")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
