/*
 * Serializable wrapper around a record body that adds no fields.
 */
package model;

import java.io.Serializable;

import app.model2.BaseRecord;

public final class EmptyHolder implements Serializable {
    public EmptyBody body;

    public static final class EmptyBody extends BaseRecord {
    }
}
