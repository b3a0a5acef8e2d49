package account;

import java.io.Serializable;

/** The member's sign-in: the account (card) it is for, the member ID and the password typed. */
public class LoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String accountId;
    public final String loginId;
    public final String password;

    public LoginInfo(String accountId, String loginId, String password) {
        this.accountId = accountId;
        this.loginId = loginId;
        this.password = password;
    }
}
