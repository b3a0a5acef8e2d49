/*
 * Serializable holder for one payload that extends NamedRecord with a label and an int count.
 */
package app.edy.dialogdata;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class SingleIntPayloadHolder implements Serializable {

    public SingleIntPayload payload;

    public static final class SingleIntPayload extends NamedRecord {

        public String label;
        public int count3;
    }
}
