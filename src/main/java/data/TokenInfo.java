package data;

import java.io.Serializable;

/** The member's token handed from the member-ID input to the issue (access token, refresh token, lifetime in seconds). */
public final class TokenInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String accessToken;
    public final String refreshToken;
    public final long expiresIn;

    public TokenInfo(String accessToken, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }
}
