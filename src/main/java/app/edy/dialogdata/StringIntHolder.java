/*
 * Serializable holder for one payload that extends NamedRecord with a code, a text and an int
 * count.
 */
package app.edy.dialogdata;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class StringIntHolder implements Serializable {
    public StringIntPayload payload;

    public static final class StringIntPayload extends NamedRecord {
        public String code;
        public int count4;
        public String text;
    }
}
