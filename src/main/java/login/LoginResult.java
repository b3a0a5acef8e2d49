package login;

/** A member ID account picked on the device: its ID and password. */
public final class LoginResult {
    public final String loginId;
    public final String loginCredential;

    public LoginResult(String loginId, String loginCredential) {
        this.loginId = loginId;
        this.loginCredential = loginCredential;
    }
}
