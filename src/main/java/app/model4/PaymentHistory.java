/*
 * Serializable holder for one payment entry built on BaseRecord.
 */
package app.model4;

import java.io.Serializable;

import app.model2.BaseRecord;

public final class PaymentHistory implements Serializable {
    public PaymentEntry entry;

    public static final class PaymentEntry extends BaseRecord {
    }
}
