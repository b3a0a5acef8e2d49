package jp.belvevio.edyapp.android.model.servreg;

import java.io.Serializable;

/**
 * What the credit-card completion screen keeps (saved whole on re-creation).
 */
public class RegistrationModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public RegistrationParams params;

    /**
     * The outcome of a credit-card registration handed to the completion screen: the service's
     * messages and whether auto-charge was set with it, for the Edy card (accountId = IDm,
     * accountKey = Edy number).
     */
    public static class RegistrationParams implements Serializable {
        private static final long serialVersionUID = 1L;

        public String accountId;
        public String accountKey;
        public String ucode;
        public boolean chargeMethodRequired;
        public String creditCardResultMessageFirst;
        public String creditCardResultMessageSecond;
        public String autoChargeResultMessage;
        public boolean autoCharge;
        public int chargeKbn;
        public int requestCode;
    }
}
