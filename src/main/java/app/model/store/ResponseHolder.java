package app.model.store;

import app.model2.ExtendedRecord;
import app.model2.NamedRecord;

import java.io.Serializable;

public final class ResponseHolder implements Serializable {
    public ExtendedRecord response;

    /** The card's record read when the screen opened (RppTransparentActivity sets it as response). */
    public ExtendedRecord getInitialFeliCaInfo() {
        return response;
    }

    /**
     * The int constructor ignores its argument and acts like the no-arg one.
     */
    public static final class ResponseEntry extends NamedRecord {
        /** Request code under which RppTransparentActivity is started for a result (0 when not set). */
        public int requestCode;

        public ResponseEntry() {
        }

        public ResponseEntry(int i) {
        }
    }
}
