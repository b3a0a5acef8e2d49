package model;

import java.io.Serializable;

/**
 * State of the point-charge "Edy number already linked" error screen (PointChargeLinkedEdyNoError):
 * the parameter it was opened with, kept across recreation.
 */
public class LinkedErrorModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Null until the screen sets it from the intent's TRANSITION_PARAMETER. */
    public Parameter parameter;

    /** What the opener passes as TRANSITION_PARAMETER. */
    public static class Parameter implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * True when the Edy number is linked to a different member ID (the id-mismatch text is
         * shown); false while the link is being changed (the layout's own text stays).
         */
        public boolean idMismatch;
        /** The card the charge was for: the setting button opens its point programme setting. */
        public String edyNo;
    }
}
