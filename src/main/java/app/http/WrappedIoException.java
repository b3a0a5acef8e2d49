/*
 * Carries any Throwable as the cause of an IOException.
 */
package app.http;

import java.io.IOException;

public final class WrappedIoException extends IOException {

    public WrappedIoException(Throwable cause) {
        super(cause);
    }
}
