package app.model;

import app.model2.BaseRecord;

import java.io.Serializable;

public final class Envelope implements Serializable {

    public Content content;

    /**
     * Adds nothing to BaseRecord. It only gives the envelope content its own type.
     */
    public static final class Content extends BaseRecord {
        /** The card's Edy number (label holds the card's IDm). */
        public String code;

    }
}
