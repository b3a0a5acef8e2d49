/*
 * Serializable holder whose only field is a detail record adding nothing to BaseRecord.
 */
package charge.state;

import java.io.Serializable;

import app.model2.BaseRecord;

public final class ChargeResult implements Serializable {
    public static final class ChargeResultDetail extends BaseRecord {
    }

    public ChargeResultDetail detail;
}
