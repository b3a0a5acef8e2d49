package authtoken;

/** The result of a sign-in: the member's access token. */
public class AccessTokenResult {
    public final String accessToken;

    public AccessTokenResult(String accessToken) {
        this.accessToken = accessToken;
    }
}
