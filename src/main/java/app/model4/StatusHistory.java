/*
 * Serializable holder of one status record whose code and enabled flag are fixed at construction.
 */
package app.model4;

import java.io.Serializable;

public final class StatusHistory implements Serializable {
    public StatusRecord record;

    public static final class StatusRecord implements Serializable {
        public final int code;
        public final boolean enabled;

        public StatusRecord(int code,
                            boolean enabled) {
            this.code = code;
            this.enabled = enabled;
        }
    }
}
