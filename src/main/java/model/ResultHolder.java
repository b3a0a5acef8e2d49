/*
 * Serializable wrapper whose record body adds nothing to the base record.
 */
package model;

import java.io.Serializable;

import app.model2.BaseRecord;

public final class ResultHolder implements Serializable {
    public ResultBody body;

    public static final class ResultBody extends BaseRecord {
    }
}
