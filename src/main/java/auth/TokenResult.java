package auth;

/** A member token as a token endpoint answers it: the access token, its refresh token and its lifetime. */
public interface TokenResult {
    String getAccessToken();

    String getRefreshToken();

    /** Lifetime of the access token in seconds. */
    long getExpiresIn();
}
