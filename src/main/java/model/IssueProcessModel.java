package model;

import java.io.Serializable;

/**
 * State of the issue wait screen (IssueProcessWait): how it was opened and what the issue has
 * told so far (card number, the gift start address and ticket, the online balance caption). Kept
 * over recreation as a whole.
 */
public class IssueProcessModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public TransitionParameter transition;

    /** Edy number of the chip, set once the issue result arrives. */
    public String edyNo;

    /** Address and ticket of the gift start (FN), empty when there is none. */
    public String fnStartUrl;
    public String fnStartTicket;

    /** Caption of the online balance and whether the online account is active. */
    public String caption;
    public boolean active;

    /** What the caller hands to IssueProcessWait. */
    public static class TransitionParameter implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Code the caller's startActivityForResult uses; RESULT_OK comes back on success. */
        public int requestCode = 0;

        public String fnStartUrl;
        public String fnStartTicket;

        /** Message shown in the progress dialog of the flow, or null for its own. */
        public String dialogMsg;

        /** Card ID of a signed-in member to link the new Edy with, or null. */
        public String cardId;

        /** Handed on from the member-ID input (InitialSettingRakutenIdInput): its step data and its sign-in. */
        public java.io.Serializable commonData;
        public boolean loggedIn;
        public boolean optionFlag;
        public String loginId;
        public String loginData;
        public data.TokenInfo token;
    }
}
