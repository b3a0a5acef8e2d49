package ae;

import java.io.Serializable;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import payment.model.BankSettingStatus;
import payment.model.BankType;
import payment.model.ChargeSetting;
import payment.model.RegistrationResult;

/**
 * The model of the charge-method choice (SelectChargeMethodNew): the launch parameters and the
 * bank link's auth token once the link or auth has answered.
 */
public class ChargeModel implements Serializable {

    public ChargeParams params;

    /** The auth token of the bank link or auth answer, handed to the bank account screen. */
    public String authToken;

    /**
     * The charge-method list's choice (RegisteredChargeMethodList): the kind of method picked, the bank account
     * picked (payment way and kind of bank), whether a method is registered, and the member account found on the
     * device for it (authType: its address, rakutenId, authCode: its key).
     */
    public ChargeSetting selectedType;
    public String paymentWayId;
    public BankType bankType;
    public boolean hasItems;
    public String authType;
    public String rakutenId;
    public String authCode;

    /**
     * The card (label = Edy number, name = IDm) with its current charge method and the server's
     * charge information of each kind (each null when the server sent none).
     */
    public static class ChargeParams extends BaseRecord {
        public ChargeSetting chargeMethodType;
        /** The member-service card's registration state; the service card button shows for OK. */
        public RegistrationResult cardStatus;
        public ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditCardChargeInfo;
        public ChargeGetChargeMethodResultBean.UucCardChargeInfo uucCardChargeInfo;
        public ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;
        /** The bank condition of the latest charge-method answer. */
        public BankSettingStatus conditionCode;
        /**
         * The signed-in member's ID token (payerId) and session cookie (payerType), sent with the card list, the
         * charge-method request, the bank link and the login-ID check.
         */
        public String payerId;
        public String payerType;
        /** Whether the bank flow asks the member's online-account password (ChargeConfigRppPasswordInput). */
        public boolean useRpp;
    }
}
