/*
 * Serializable holder for one payload that extends NamedRecord with a code, a text and an int
 * count.
 */
package app.edy.dialogdata;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class IntPayloadHolder implements Serializable {
    public IntPayload payload;

    public static final class IntPayload extends NamedRecord {
        public String code;
        public int count2;
        public String text;
    }
}
