/*
 * Serializable holder for one refund entry built on BaseRecord.
 */
package app.model4;

import java.io.Serializable;

import app.model2.BaseRecord;

public final class RefundHistory implements Serializable {
    public RefundEntry entry;

    public static final class RefundEntry extends BaseRecord {
    }
}
