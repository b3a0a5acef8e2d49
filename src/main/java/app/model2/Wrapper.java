/*
 * Serializable holder of one string, with a nested BaseRecord variant.
 */
package app.model2;

import java.io.Serializable;

public class Wrapper implements Serializable {
    public String value;

    public static class FlaggedRecord extends BaseRecord {
        /**
         * True for every instance.
         */
        public final boolean active = true;
    }
}
