package model;

import java.io.Serializable;

/**
 * State of the screen that closes an issue without a member registration
 * (InitialSettingCompleteWithoutRegistration): what IssueProcessWait hands over once the new Edy
 * is on the chip. Kept over recreation as a whole.
 */
public class CompleteModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;

    public static class TransitionParameter implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Answered to the opener under this code. */
        public int requestCode = 0;

        /** The gift server's start address and ticket, null when the issue carried no gift. */
        public String fnStartUrl;
        public String fnStartTicket;

        /** The new card as the chip holds it. */
        public String cardId;
        public long issueDate;
        public int keyVersion;
        public String issuerId;

        /** Kind of card for the analytics hits of the screen. */
        public String cardType;

        /** Shown above the buttons as HTML when set. */
        public String completeMessage;

        /** When set, going to the top page first asks about the prepaid charge with this text. */
        public String prechargeMessage;

        /** The new Edy number is the card the point selection is opened for. */
        public void setEdyNo(String edyNo) {
            this.cardId = edyNo;
        }
    }
}
