package requests;

import edy.net.request.ApiRequest;

/** The member token request of the initial setting's member-ID input: the member signed in. */
public final class AuthTokenRequest extends ApiRequest {
    private static final long serialVersionUID = 1L;

    /** Member ID of the signed-in member. */
    public final String loginId;

    public AuthTokenRequest(String loginId) {
        this.loginId = loginId;
    }
}
