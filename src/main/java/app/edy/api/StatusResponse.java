package app.edy.api;

import edy.net.request.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * Reply of the member services: a numeric status code, {@link EdyRequestHandler#STATUS_OK} on
 * success, otherwise the error code that ErrorDialogs turns into a message (4000, 5030, ...).
 * 0 while no reply body was read.
 */
@KeepClassMembers
public class StatusResponse extends ApiResponse {
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    @JSONHint(name = "status_code")
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
