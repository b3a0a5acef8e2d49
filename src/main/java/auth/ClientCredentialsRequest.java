/*
 * Token request with no bearer token, so authorization falls back to Basic client credentials,
 * with grant type client_credentials.
 */
package auth;

public class ClientCredentialsRequest extends AuthRequest {

    public final String grantType;

    public ClientCredentialsRequest() {
        super(null, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        this.grantType = "client_credentials";
    }
}
