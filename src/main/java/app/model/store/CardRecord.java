/*
 * Serializable holder wrapping one CardDetail, a NamedRecord subclass that adds only a label
 * string.
 */
package app.model.store;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class CardRecord implements Serializable {
    public CardDetail detail;

    public static final class CardDetail extends NamedRecord {
        public String label;
    }
}
