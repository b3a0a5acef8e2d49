/*
 * Serializable wrapper holding one receipt record built on BaseRecord.
 */
package app.model;

import app.model2.BaseRecord;

import java.io.Serializable;

public final class Reply implements Serializable {

    public Receipt receipt;

    public static final class Receipt extends BaseRecord {

    }
}
