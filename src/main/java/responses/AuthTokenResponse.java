package responses;

import auth.AccessTokenResponse;
import auth.TokenResult;

/** A member token reply: the access token with its lifetime, and the refresh token. */
public class AuthTokenResponse extends AccessTokenResponse implements TokenResult {
    private static final long serialVersionUID = 1L;

    private String refreshToken;

    @net.arnx.jsonic.JSONHint(name = "refresh_token")
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }
}
