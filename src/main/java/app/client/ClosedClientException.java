/*
 * Exception used when a client is used after being closed; its message is fixed and its cause is
 * always null.
 */
package app.client;

public final class ClosedClientException extends IllegalStateException {
    public final Throwable cause = null;

    public ClosedClientException() {
        super("Client already closed");
    }

    @Override
    public final Throwable getCause() {
        return cause;
    }
}
