/*
 * Serializable holder for one payload that extends NamedRecord with a string code and an int
 * count.
 */
package app.edy.dialogdata;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class StringCountHolder implements Serializable {
    public StringCountPayload payload;

    public static final class StringCountPayload extends NamedRecord {
        public String code;
        public int count5;
    }
}
