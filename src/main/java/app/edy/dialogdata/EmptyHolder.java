/*
 * Serializable holder whose nested payload type extends NamedRecord and adds no fields.
 */
package app.edy.dialogdata;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class EmptyHolder implements Serializable {
    public static final class EmptyPayload extends NamedRecord {}
}
