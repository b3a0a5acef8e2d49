package app.edy.api;

import android.content.Context;

import edy.net.request.ApiRequest;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * A request to the member services that authenticates with the member's OAuth access token.
 * EdyRequestHandler sends the token as the "Authorization: Bearer" header, never in the body.
 */
@KeepClassMembers
public class OAuthRequest extends ApiRequest {
    private final String accessToken;

    /**
     * @param context the caller's context; subclasses read their URL resource from it
     */
    public OAuthRequest(Context context, String accessToken) {
        this.accessToken = accessToken;
    }

    @JSONHint(ignore = true)
    public String getAccessToken() {
        return accessToken;
    }
}
