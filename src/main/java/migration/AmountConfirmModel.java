package migration;

import java.io.Serializable;

import transition.TransitionParams;

/** What the receipt amount confirmation screen is opened with after a successful receipt sign-in. */
public final class AmountConfirmModel {

    public static class Params extends TransitionParams {
        /** The token the receipt sign-in returned, sent with the receipt request. */
        public String authToken;
        public boolean needsConfirm;
        public boolean skipConfirm;
    }

    /** The held value to be received (amount and the server's receipt id). */
    public static class UserParams implements Serializable {
        public long receiptAmount;
        public String receiptId;
    }
}
