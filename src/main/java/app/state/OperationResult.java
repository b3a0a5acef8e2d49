/*
 * Immutable, serializable outcome that pairs a SyncStatus with a numeric code and a message, all
 * three fixed at construction.
 */
package app.state;

import java.io.Serializable;

public final class OperationResult implements Serializable {
    public final SyncStatus status;
    public final int code;
    public final String message;

    public OperationResult(SyncStatus status, int code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }
}
