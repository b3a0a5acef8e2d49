package authexception;

/** The sign-in service refused the member's ID or password. */
public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
