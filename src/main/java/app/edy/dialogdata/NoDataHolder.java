/*
 * Serializable holder whose nested NoData type extends NamedRecord without adding fields.
 */
package app.edy.dialogdata;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class NoDataHolder implements Serializable {
    public static final class NoData extends NamedRecord {}
}
