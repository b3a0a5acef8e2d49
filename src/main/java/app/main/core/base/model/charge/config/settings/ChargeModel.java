package app.main.core.base.model.charge.config.settings;

import java.io.Serializable;

import app.model2.BaseRecord;
import payment.model.BankType;

/**
 * State of the member choice of the bank charge set-up (ChargeConfigRppRakutenIdSelect), kept in its saved
 * state: the parameters it was opened with and the auth token the online service gave for the member.
 */
public class ChargeModel implements Serializable {

    public ChargeParams params;

    public String authToken;

    /**
     * What the screen is opened with (the "TRANSITION_PARAMETER" extra): the card (label = Edy number,
     * name = IDm, count = request code), the member's name shown, the member ID and password the login
     * authenticates with, the kind of bank (RAKUTEN_FIRST_TIME on the first set-up) and the payment way
     * of the bank account to charge from ("" for a new one).
     */
    public static class ChargeParams extends BaseRecord {

        public String username;

        public String accountId;

        public String accountKey;

        public BankType step;

        public String option;
    }
}
