package migration;

import java.io.Serializable;

import transition.TransitionParams;

/**
 * State of the device-change receipt sign-in screen: the parameters it was opened with and the
 * phone number and password typed (kept across recreation).
 */
public final class ReceiptAuthModel implements Serializable {
    public Params params;
    public String telNumber;
    public String password;

    /** What the receipt sign-in sends with the typed phone number and password. */
    public static class Params extends TransitionParams {
        /** The card's IDm (the request header's idm). */
        public String accountName;
        /** The card's Edy number (the request header's edy_no). */
        public String accountId;
    }
}
