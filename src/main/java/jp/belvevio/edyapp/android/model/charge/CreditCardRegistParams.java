package jp.belvevio.edyapp.android.model.charge;

import java.io.Serializable;

/**
 * State of the lead to the credit-card registration of the member's information (LeadRegistCreditCardInfo): what
 * the screen was opened with.
 */
public final class CreditCardRegistParams implements Serializable {

    /** What LeadRegistCreditCardInfo is opened with: the card whose member information is changed. */
    public static final class RegistTransitionParams implements Serializable {
        /** The card's IDm (the account the member information is kept under). */
        public String userId;
        /** The card's Edy number. */
        public String serialNo;
        /** Request code the screen is started with. */
        public int requestCode;
    }

    public RegistTransitionParams transitionParams;
}
