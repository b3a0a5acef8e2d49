package rppmodel;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;

/** State of the password screen of a move between the chip and the online account (RppUpDownAuthentication). */
public class RppUpDownModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public Params params;

    /** The password typed (cleared when refused). */
    public String password;

    /** What callers hand to the password screen: the card, the member and the move. */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 1L;

        /** Member ID whose password is asked. */
        public String accountId;
        /** The chip's IDm and its Edy number. */
        public String cardIdm;
        public String serviceCode;
        public RppUpDownInput.Direction direction;
        public long amount;
        /** Balance on the chip before the move. */
        public long balance;
        /** Charge rate handed to the move request. */
        public int chargeLimit;
        /** The chip's limits: most a charge may add, most the chip may hold. */
        public long chargeMaximum;
        public long maximum;
    }
}
