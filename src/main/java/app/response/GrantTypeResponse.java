package app.response;

import auth.AccessTokenResponse;

/**
 * Reply of a token request made with a grant type (access_token, expires_in, scope, token_type).
 */
public class GrantTypeResponse extends AccessTokenResponse {
}
