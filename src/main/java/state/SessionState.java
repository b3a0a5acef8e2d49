/*
 * Serializable holder of one StateDetail, a NamedRecord that adds an enabled flag and a label.
 */
package state;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class SessionState implements Serializable {
    public StateDetail detail;

    public static final class StateDetail extends NamedRecord {
        public boolean enabled;
        public String label;
    }
}
