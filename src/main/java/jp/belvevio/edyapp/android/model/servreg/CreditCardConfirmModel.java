package jp.belvevio.edyapp.android.model.servreg;

import java.io.Serializable;

import jp.belvevio.edyapp.android.logic.creditcard.model.CreditCardInfo;

/**
 * What the credit-card confirmation screen keeps (saved whole on re-creation): the parameter it was
 * opened with and the result messages the service returned on the way to the completion screen.
 */
public class CreditCardConfirmModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public CreditCardConfirmParameter creditCardConfirmParameter;
    public String creditCardResultMessageFirst;
    public String creditCardResultMessageSecond;
    public String autoChargeResultMessage;

    /**
     * The card to register and for which Edy card (accountId = IDm, accountKey = Edy number, as the
     * service requests take them), with the member-service auth token (ucode) and the auto-charge
     * choice made on the input screen.
     */
    public static class CreditCardConfirmParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public CreditCardInfo cardInfo;
        public String securityCode;
        public String accountId;
        private String accountKey;
        public String ucode;
        public boolean autoCharge;
        public int autoChargeStatus;
        public int autoChargeMcrd;
        public int autoChargeBcrd;
        /** The service credit card also becomes the card's charge method after registration. */
        public boolean chargeMethodRequired;
        public int requestCode;
        /** A first registration (not a change of the card on file), as the input screen was opened. */
        public boolean newRegistration;
        /** The token the service's card check (member_service_auth_credit_card) gave for the card. */
        public String creditAuthToken;

        public String getAccountKey() {
            return accountKey;
        }

        public void setAccountKey(String accountKey) {
            this.accountKey = accountKey;
        }
    }
}
