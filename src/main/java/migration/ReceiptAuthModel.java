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
        /** The device's UUID the server knows the app by. */
        public String accountName;
        /** The access token of the session the request is made in. */
        public String accountId;
    }
}
