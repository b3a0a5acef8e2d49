package app.auth.request;

public final class HttpStatusAuthError extends RecoverableAuthError {

    // bit 2 of the mask drops the cause, bit 4 drops the message
    public HttpStatusAuthError(int statusCode, Throwable cause, String message, int defaultsMask) {
        // With a null message or bit 4 set, status 503 gives "The server failed to handle the
        // request (status code = 503)".
        super(message == null || (defaultsMask & 4) != 0
                ? new StringBuilder().append("The server failed to handle the request (status code = ").append(statusCode).append(')')
                  .toString()
                : message,
                (defaultsMask & 2) == 0 ? cause : null);
    }
}
