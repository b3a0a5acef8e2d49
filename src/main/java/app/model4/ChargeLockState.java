/*
 * Serializable holder of an empty lock-info record, with an enum of the three charge lock states.
 */
package app.model4;

import java.io.Serializable;

public final class ChargeLockState implements Serializable {
    public ChargeLockInfo info;

    public static final class ChargeLockInfo implements Serializable {
    }

    public enum ChargeLockStatus {
        CHARGE_LOCK,
        CHARGE_LOCKED,
        CHARGE_SETTING_LOCKED
    }
}
