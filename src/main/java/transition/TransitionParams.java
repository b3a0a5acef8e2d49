package transition;

import java.io.Serializable;

/**
 * The parameters every step of the receiving side of a device change hands to the next screen:
 * the chip's balance before the receipt and the request code the next screen is started with.
 */
public class TransitionParams implements Serializable {
    /** The e-money balance on this phone's chip before the held value is received. */
    public int balance;
    /** The request code the next screen is started for result with. */
    public int requestCode;

    /** Copies the shared step parameters from source to target (a full hand-over to the next step). */
    public static void copyTo(TransitionParams source, TransitionParams target) {
        target.balance = source.balance;
        target.requestCode = source.requestCode;
    }
}
