/*
 * Receives the authentication reply decoded from JSON. The setter hints map the wire names
 * authfincode, rescode and surl onto the finish code, the result code and the start URL.
 */
package app.auth;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

import edy.net.request.ApiResponse;

/**
 * Keeps members from being removed or renamed, which setter-based JSON binding needs.
 */
@KeepClassMembers
public final class AuthResponse extends ApiResponse {

    private int authFinishCode;
    private String startUrl;
    private String fnResCode;

    public int getAuthFinishCode() {
        return authFinishCode;
    }

    public String getFnResCode() {
        return fnResCode;
    }

    public String getStartUrl() {
        return startUrl;
    }

    @JSONHint(name = "authfincode")
    public void setAuthFinishCode(int authFinishCode) {
        this.authFinishCode = authFinishCode;
    }

    @JSONHint(name = "rescode")
    public void setFnResCode(String fnResCode) {
        this.fnResCode = fnResCode;
    }

    @JSONHint(name = "surl")
    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }
}
