/*
 * Serializable holder of a name, a code and a detail record that adds no members to BaseRecord.
 */
package charge.state;

import java.io.Serializable;

import app.model2.BaseRecord;

public final class ChargeRequest implements Serializable {

    public static final class ChargeRequestDetail extends BaseRecord {
    }

    public String name;

    public ChargeRequestDetail detail;

    public String code;
}
