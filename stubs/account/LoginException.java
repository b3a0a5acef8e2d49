/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. A login the SDK could not complete.
 */
package account;

/** A login that could not be completed. */
public class LoginException extends Exception {
    public LoginException(String message) {
        super(message);
    }
}
