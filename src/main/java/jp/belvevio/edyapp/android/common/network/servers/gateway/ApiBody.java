package jp.belvevio.edyapp.android.common.network.servers.gateway;

import edy.net.request.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * Body of the replies that come without the gateway header (auto-charge settings, error
 * information): the outcome is the plain "result" text, which the request specs compare with
 * "success".
 */
@KeepClassMembers
public class ApiBody extends ApiResponse {
    private String result;

    /**
     * Null when the reply had no "result".
     */
    public String getResult() {
        return result;
    }

    @JSONHint(name = "result")
    public void setResult(String result) {
        this.result = result;
    }
}
