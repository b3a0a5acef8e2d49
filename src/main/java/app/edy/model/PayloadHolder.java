package app.edy.model;

import java.io.Serializable;

/**
 * State of the campaign screen ({@code Campaign}), kept across recreation: what its caller handed
 * over.
 */
public final class PayloadHolder implements Serializable {

    public Payload payload;

    /** What a caller hands the campaign screen under TRANSITION_PARAMETER. */
    public static final class Payload implements Serializable {
        /** The card number the page is opened for (it goes into the user agent). */
        public String message;
        /** Request code the screen is started with. */
        public int requestCode;
    }
}
