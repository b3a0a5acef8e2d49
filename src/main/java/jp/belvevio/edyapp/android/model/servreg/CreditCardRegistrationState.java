package jp.belvevio.edyapp.android.model.servreg;

import java.io.Serializable;

import jp.belvevio.edyapp.android.logic.creditcard.model.CreditCardInfo;
import registration2.RegistrationForm;

/**
 * What the credit-card input screen keeps (saved whole on re-creation): the parameter it was opened
 * with and the input as last saved (card, security code, auto-charge amounts).
 */
public class CreditCardRegistrationState implements Serializable {
    private static final long serialVersionUID = 1L;

    public RegistrationParameter parameter;
    public CreditCardInfo creditCardInfo;
    public String securityCode;
    /** The stored (masked) number was left as it was: the request then sends no number. */
    public boolean cardNumberUnchanged;
    public boolean autoCharge;
    public int thresholdAmount;
    public int chargeAmount;
    public int dailyLimit;

    /**
     * How the input screen is opened: for which Edy card (memberId, userId), a new registration or a
     * change of the card on file (creditCardInfo), with the member-service auth token, the service's
     * date (yyyyMMdd..., the expiry years offered start at its year) and the request code the result
     * returns under.
     */
    public static class RegistrationParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public String memberId;
        private String userId;
        public boolean newRegistration;
        public boolean autoCharge;
        public boolean chargeFlag;
        public String creditAuthToken;
        public CreditCardInfo creditCardInfo;
        public String currentDate;
        public RegistrationForm userInformation;
        public int requestCode;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
