package migration;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import transition.TransitionParams;

/**
 * Model of the member's password check before a device-change move (RppMobileChangeRakutenIdAuth):
 * what the screen was opened with and the password typed, kept across recreation.
 */
public class ChangeRakutenIdModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public Params params;
    public String password;

    /** Launch parameters ("TRANSITION_PARAMETER"); balance is the amount the move carries. */
    public static class Params extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card: its Edy number and IDm. */
        public String accountId;
        public String accountName;
        /** Which way the value goes: UP leaves the chip for the online account, DOWN comes onto it. */
        public RppUpDownInput.Direction direction;
        /** The chip's limits. */
        public long chargeMaximum;
        public long maximum;
        /** The member the password is asked for (shown over the field) and the sign-in cookie sent with the move. */
        public String sessionKey;
        /** The online account's point programme code and the move's mode and time limit, handed on to the move. */
        public String pointCode;
        public String mode;
        public int timeout;
    }
}
