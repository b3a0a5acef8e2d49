package response;

import auth.AccessTokenResponse;

/** The outcome of the member sign-in (common login): success with the member's access token, or the failed answer. */
public class LoginResult extends AccessTokenResponse {
    private static final long serialVersionUID = 1L;
}
