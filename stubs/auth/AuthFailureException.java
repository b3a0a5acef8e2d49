/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. A sign-in the service refused.
 */
package auth;

/** The sign-in service refused the member's ID or password. */
public class AuthFailureException extends Exception {
    public AuthFailureException(String message) {
        super(message);
    }
}
