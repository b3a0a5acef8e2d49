package jp.belvevio.edyapp.android.model.servreg;

import java.io.Serializable;

import jp.belvevio.edyapp.android.logic.creditcard.model.CreditCardInfo;
import registration2.RegistrationForm;

/**
 * What the credit-card input screen keeps (saved whole on re-creation): the parameter it was opened
 * with and what the member typed (card, security code, the auto-charge choice and its amounts).
 */
public class CreditCardRegistrationState implements Serializable {
    private static final long serialVersionUID = 1L;

    public RegistrationParameter parameter;
    public CreditCardInfo creditCardInfo;
    public String securityCode;
    /** The typed number equals the stored (masked) one: it is sent as "" and the service keeps its card. */
    public boolean cardNumberUnchanged;
    public boolean autoCharge;
    public int thresholdAmount;
    public int chargeAmount;
    public int dailyLimit;

    /**
     * How the input screen is opened: for which Edy card (userId = IDm, memberId = Edy number, as
     * the service requests take them), the member-service auth token of the password step
     * (creditAuthToken), the card on file (masked) or a new registration, whether the flow also
     * sets auto-charge, the service's date (yyyyMMdd...) for the expiry years, and the member
     * information typed before (a new registration with auto-charge confirms it next).
     */
    public static class RegistrationParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int requestCode;
        public boolean newRegistration;
        public CreditCardInfo creditCardInfo;
        public String memberId;
        private String userId;
        public String creditAuthToken;
        public String currentDate;
        public boolean autoCharge;
        public boolean chargeFlag;
        public RegistrationForm userInformation;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
