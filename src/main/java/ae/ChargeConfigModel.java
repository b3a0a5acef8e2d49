package ae;

import java.io.Serializable;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import payment.model.BankType;

/**
 * State of the bank-charge password screen (ChargeConfigRppPasswordInput), kept in its saved state:
 * the parameter it was opened with, the password typed in and the online auth token the server
 * gave for it.
 */
public class ChargeConfigModel implements Serializable {

    public TransitionParameter transitionParameter;

    public String password;

    public String authToken;

    /**
     * What the screen is opened with (the "TRANSITION_PARAMETER" extra): the card (label = Edy
     * number, name = IDm, count = request code), the member ID of the bank charge, the card's bank
     * charge information and the kind of bank (RAKUTEN_FIRST_TIME on the first set-up).
     */
    public static class TransitionParameter extends BaseRecord {

        public String rakutenId;

        public ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;

        public BankType bankType;
    }
}
