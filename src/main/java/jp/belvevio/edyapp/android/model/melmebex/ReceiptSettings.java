package jp.belvevio.edyapp.android.model.melmebex;

import java.io.Serializable;
import java.util.ArrayList;

import transition.TransitionParams;

/**
 * State of the receipt-method choice of a device change (ReceiptMethodSelect): what it was opened
 * with and the member account the account step gave, kept over recreation as a whole.
 */
public class ReceiptSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    public ReceiptSettingsBuilder params;
    public ArrayList<String> accounts;
    public String accountName;
    public String accountType;

    /** What the device-change question hands to ReceiptMethodSelect.start. */
    public static class ReceiptSettingsBuilder extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card the value is received onto: its Edy number and IDm (as the receipt sign-in reads them). */
        public String accountId;
        public String accountName;

        /** The card's IDm. */
        public String getCardKey() {
            return accountName;
        }
    }
}
