/*
 * Serializable consent record that starts as NOT_NEEDED with timestamp zero.
 */
package app.state;

import java.io.Serializable;

public final class PersistedState implements Serializable {
    public ConsentState state = ConsentState.NOT_NEEDED;
    public long timestamp = 0;
}
