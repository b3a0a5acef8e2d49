package qe;

import java.io.Serializable;

/**
 * State of the password-less cancel screen ({@code PasswordLessCancelSetting}): the transition its
 * caller handed over, kept across recreation.
 */
public final class PasswordLessCancelModel implements Serializable {

    /** What the caller hands over (extra TRANSITION_PARAMETER). */
    public Transition transition;

    /** The card whose password-less charge is cancelled. */
    public static final class Transition implements Serializable {
        /** The card's Edy number. */
        public String cardId;

        public Transition(String cardId) {
            this.cardId = cardId;
        }
    }
}
