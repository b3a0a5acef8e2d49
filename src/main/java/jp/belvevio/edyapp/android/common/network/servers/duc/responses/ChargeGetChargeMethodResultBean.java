package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;
import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import payment.model.AccountInfo;
import payment.model.BankSettingStatus;
import payment.model.ChargeSetting;
import payment.model.RegistrationResult;
import payment.model.ResultLevel;

import proguard.annotation.KeepClassMembers;

/**
 * チャージ方法取得レスポンス. The registered charge method and, per kind, the state of the credit
 * card, bank and member-card settings. Codes arrive as strings and are turned into enums by the
 * setters; a missing code reads as the enum's NONE.
 */
@KeepClassMembers
public class ChargeGetChargeMethodResultBean extends ApiResponse {

    @KeepClassMembers
    public static class CreditCardChargeInfo implements Serializable {
        private RegistrationResult conditionCode = RegistrationResult.NONE;
        private String creditCardNumber;
        private ResultLevel creditCardExpirationStatus = ResultLevel.NONE;
        private boolean initialLockOut;
        private int limitChargeAmt;
        private String brandCode;

        public RegistrationResult getConditionCode() {
            return conditionCode;
        }

        public String getCreditCardNumber() {
            return creditCardNumber;
        }

        public ResultLevel getCreditCardExpirationStatus() {
            return creditCardExpirationStatus;
        }

        public boolean isInitialLockOut() {
            return initialLockOut;
        }

        public int getLimitChargeAmt() {
            return limitChargeAmt;
        }

        public String getBrandCode() {
            return brandCode;
        }

        @JSONHint(name = "condition_code")
        public void setConditionCode(String conditionCode) {
            this.conditionCode = RegistrationResult.getEnum(conditionCode);
        }

        @JSONHint(name = "credit_card_number")
        public void setCreditCardNumber(String creditCardNumber) {
            this.creditCardNumber = creditCardNumber;
        }

        @JSONHint(name = "credit_card_expiration_status")
        public void setCreditCardExpirationStatus(String status) {
            this.creditCardExpirationStatus = ResultLevel.getEnum(status);
        }

        @JSONHint(name = "is_initial_lock_out")
        public void setInitialLockOut(boolean initialLockOut) {
            this.initialLockOut = initialLockOut;
        }

        @JSONHint(name = "limit_charge_amt")
        public void setLimitChargeAmt(int limitChargeAmt) {
            this.limitChargeAmt = limitChargeAmt;
        }

        @JSONHint(name = "brand_code")
        public void setBrandCode(String brandCode) {
            this.brandCode = brandCode;
        }
    }

    @KeepClassMembers
    public static class BankChargeInfo implements Serializable {
        private BankSettingStatus conditionCode = BankSettingStatus.NONE;
        private String rakutenId;
        private String registeredPaymentWayId;
        private ArrayList<AccountInfo> bankInfoList = new ArrayList<>();
        private int limitChargeAmt;

        public BankSettingStatus getConditionCode() {
            return conditionCode;
        }

        public String getRakutenId() {
            return rakutenId;
        }

        public String getRegisteredPaymentWayId() {
            return registeredPaymentWayId;
        }

        /**
         * Never null: an absent list reads as empty.
         */
        public ArrayList<AccountInfo> getBankInfoList() {
            return bankInfoList;
        }

        public int getLimitChargeAmt() {
            return limitChargeAmt;
        }

        @JSONHint(name = "condition_code")
        public void setConditionCode(String conditionCode) {
            this.conditionCode = BankSettingStatus.getEnum(conditionCode);
        }

        @JSONHint(name = "rakuten_id")
        public void setRakutenId(String rakutenId) {
            this.rakutenId = rakutenId;
        }

        @JSONHint(name = "registered_payment_way_id")
        public void setRegisteredPaymentWayId(String registeredPaymentWayId) {
            this.registeredPaymentWayId = registeredPaymentWayId;
        }

        @JSONHint(name = "bank_info_list")
        public void setBankInfoList(ArrayList<AccountInfo> bankInfoList) {
            this.bankInfoList = bankInfoList == null ? new ArrayList<AccountInfo>() : bankInfoList;
        }

        @JSONHint(name = "limit_charge_amt")
        public void setLimitChargeAmt(int limitChargeAmt) {
            this.limitChargeAmt = limitChargeAmt;
        }
    }

    @KeepClassMembers
    public static class UucCardChargeInfo implements Serializable {
        private String rakutenId;
        private boolean rakutenCard;
        private String brandCode;
        private String cardLast4Digit;
        private int limitChargeAmt;

        public String getRakutenId() {
            return rakutenId;
        }

        public boolean isRakutenCard() {
            return rakutenCard;
        }

        public String getBrandCode() {
            return brandCode;
        }

        public String getCardLast4Digit() {
            return cardLast4Digit;
        }

        public int getLimitChargeAmt() {
            return limitChargeAmt;
        }

        @JSONHint(name = "rakuten_id")
        public void setRakutenId(String rakutenId) {
            this.rakutenId = rakutenId;
        }

        @JSONHint(name = "is_rakuten_card")
        public void setRakutenCard(boolean rakutenCard) {
            this.rakutenCard = rakutenCard;
        }

        @JSONHint(name = "brand_code")
        public void setBrandCode(String brandCode) {
            this.brandCode = brandCode;
        }

        @JSONHint(name = "card_last4_digit")
        public void setCardLast4Digit(String cardLast4Digit) {
            this.cardLast4Digit = cardLast4Digit;
        }

        @JSONHint(name = "limit_charge_amt")
        public void setLimitChargeAmt(int limitChargeAmt) {
            this.limitChargeAmt = limitChargeAmt;
        }

        /** The card's charge setting was reset on the server and has to be made again. */
        private boolean chargeSettingReset;

        public boolean isChargeSettingReset() {
            return chargeSettingReset;
        }

        @JSONHint(name = "is_charge_setting_reset")
        public void setChargeSettingReset(boolean chargeSettingReset) {
            this.chargeSettingReset = chargeSettingReset;
        }
    }

    private ChargeSetting chargeMethodType = ChargeSetting.NONE;
    private String authToken;
    private CreditCardChargeInfo creditCardChargeInfo;
    private BankChargeInfo bankChargeInfo;
    private UucCardChargeInfo uucCardChargeInfo;

    /**
     * The registered method; NO_CHARGE_SETTING ("-1") when none is registered, NONE when the reply
     * carried no known code.
     */
    public ChargeSetting getChargeMethodType() {
        return chargeMethodType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public CreditCardChargeInfo getCreditCardChargeInfo() {
        return creditCardChargeInfo;
    }

    public BankChargeInfo getBankChargeInfo() {
        return bankChargeInfo;
    }

    public UucCardChargeInfo getUucCardChargeInfo() {
        return uucCardChargeInfo;
    }

    @JSONHint(name = "charge_method_type")
    public void setChargeMethodType(String chargeMethodType) {
        ChargeSetting setting = ChargeSetting.NONE;
        for (ChargeSetting value : ChargeSetting.values()) {
            if (value.getValue() != null && value.getValue().equals(chargeMethodType)) {
                setting = value;
                break;
            }
        }
        this.chargeMethodType = setting;
    }

    @JSONHint(name = "auth_token")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @JSONHint(name = "credit_card_charge_info")
    public void setCreditCardChargeInfo(CreditCardChargeInfo creditCardChargeInfo) {
        this.creditCardChargeInfo = creditCardChargeInfo;
    }

    @JSONHint(name = "bank_charge_info")
    public void setBankChargeInfo(BankChargeInfo bankChargeInfo) {
        this.bankChargeInfo = bankChargeInfo;
    }

    @JSONHint(name = "uuc_card_charge_info")
    public void setUucCardChargeInfo(UucCardChargeInfo uucCardChargeInfo) {
        this.uucCardChargeInfo = uucCardChargeInfo;
    }
}
