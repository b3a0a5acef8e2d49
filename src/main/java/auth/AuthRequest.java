/*
 * Carries the credentials buildRequest uses: a non-empty bearerToken goes out as Bearer, otherwise
 * clientId and clientSecret go out as Basic.
 */
package auth;

import edy.net.request.ApiRequest;

public class AuthRequest extends ApiRequest {

    public final String bearerToken;

    public final String clientId;

    public final String clientSecret;

    public AuthRequest(String bearerToken, String clientId, String clientSecret) {
        this.bearerToken = bearerToken;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
