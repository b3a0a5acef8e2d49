/*
 * Stand-in for part of the member ID single sign-on client library (shared-account lookup between the
 * member's apps on one device; not served by any registry): the account the member picked.
 */
package xb;

/** A shared member ID account the member picked: its ID and password. */
public final class AccountSelection {
    public final String accountId;
    public final String password;

    public AccountSelection(String accountId, String password) {
        this.accountId = accountId;
        this.password = password;
    }
}
