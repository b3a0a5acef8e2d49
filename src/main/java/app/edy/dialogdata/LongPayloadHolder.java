/*
 * Serializable holder for one payload that extends NamedRecord with a code, a text and a long
 * timestamp.
 */
package app.edy.dialogdata;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class LongPayloadHolder implements Serializable {
    public LongPayload payload;

    public static final class LongPayload extends NamedRecord {
        public String code;
        public long timestamp;
        public String text;
    }
}
