/*
 * Serializable holder with a single detail field; the nested record adds no members to BaseRecord.
 */
package charge.state;

import java.io.Serializable;

import app.model2.BaseRecord;

public final class ChargeConfirm implements Serializable {
    public static final class ChargeConfirmDetail extends BaseRecord {
    }

    public ChargeConfirmDetail detail;
}
