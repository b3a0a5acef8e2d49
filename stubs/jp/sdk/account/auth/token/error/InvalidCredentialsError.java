/*
 * Stand-in for the member sign-in SDK's (jp.sdk.account, not served by any registry) token error
 * "invalid credentials", the cause of a request failure (f.a.b.a) when the password grant is refused.
 */
package jp.sdk.account.auth.token.error;

public class InvalidCredentialsError extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidCredentialsError(String message) {
        super(message);
    }
}
