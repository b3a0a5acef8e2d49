package model;

import java.io.Serializable;

/**
 * What opens PointChargeLimitationError (TRANSITION_PARAMETER): the card the point charge was for and
 * why the charge is refused.
 */
public class LimitationErrorParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Why the point charge is refused; the screen picks its message from it. */
    public enum ErrorType {
        /** A beginner's card or phone was already charged with points under another member ID. */
        BEGINNER_CANNOT_EXCHANGE,
        /** The member ID was replaced, so the link can't be used for a charge. */
        LINKAGE_REPLACEMENT_LIMITATION,
        /** The card is linked to more member IDs than a point charge allows. */
        LINKAGE_COUNT_LIMIT
    }

    /** The card number (Edy number) the charge was for. */
    public String cardNumber;

    public ErrorType errorType;
}
