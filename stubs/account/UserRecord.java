/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. A member who signed in on this device before.
 */
package account;

/** A member who signed in on this device before (the sign-in screen offers the member's ID). */
public final class UserRecord {
    public final String userId;

    public UserRecord(String userId) {
        this.userId = userId;
    }
}
