/*
 * Stand-in for the member sign-in SDK's (jp.sdk.account, not served by any registry) error of a
 * sign-in the service refused: the member ID and password do not match.
 */
package jp.sdk.account.client.request;

public class AuthenticationException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
