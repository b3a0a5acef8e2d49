/*
 * Receives the settings takeover response. The JSON decoder calls each hinted setter, some of
 * which take nested types from ChargeGetChargeMethodResultBean and
 * ChargeGetCardTokenListResultBean, and callers read the result through the getters.
 * AcChargeSettingInfo, defined here, holds the charge amount, limit and threshold. No field is
 * derived from another in this class: the method type string and each info object are stored
 * independently of one another.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class EdyOnlineSettingTakeOverInfoResultBeanNew extends ApiResponse {
    private boolean isMobileChange;
    private String chargeMethodType;
    /**
     * chargeNotifyAmount is a boxed Integer, so it stays null when charge_notify_amount is absent.
     * The boolean fields default to false instead.
     */
    private Integer chargeNotifyAmount;
    private boolean chargeNotifySetting;
    private String pushMsgSetting;
    private ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditCardChargeInfo;
    private ChargeGetChargeMethodResultBean.UucCardChargeInfo uucCardChargeInfo;
    private ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;
    /**
     * uucCardInfo is read from the card_info key rather than uuc_card_info, whereas
     * uucCardChargeInfo uses uuc_card_charge_info.
     */
    private ChargeGetCardTokenListResultBean.UucCardInfo uucCardInfo;
    private AcChargeSettingInfo acChargeSettingInfo;

    public AcChargeSettingInfo getAcChargeSettingInfo() {
        return acChargeSettingInfo;
    }

    public ChargeGetChargeMethodResultBean.BankChargeInfo getBankChargeInfo() {
        return bankChargeInfo;
    }

    public String getChargeMethodType() {
        return chargeMethodType;
    }

    public Integer getChargeNotifyAmount() {
        return chargeNotifyAmount;
    }

    public boolean getChargeNotifySetting() {
        return chargeNotifySetting;
    }

    public ChargeGetChargeMethodResultBean.CreditCardChargeInfo getCreditCardChargeInfo() {
        return creditCardChargeInfo;
    }

    public String getPushMsgSetting() {
        return pushMsgSetting;
    }

    public ChargeGetChargeMethodResultBean.UucCardChargeInfo getUucCardChargeInfo() {
        return uucCardChargeInfo;
    }

    public ChargeGetCardTokenListResultBean.UucCardInfo getUucCardInfo() {
        return uucCardInfo;
    }

    public boolean isMobileChange() {
        return isMobileChange;
    }

    @JSONHint(name = "ac_charge_setting_info")
    public void setAcChargeSettingInfo(AcChargeSettingInfo acChargeSettingInfo) {
        this.acChargeSettingInfo = acChargeSettingInfo;
    }

    @JSONHint(name = "bank_charge_info")
    public void setBankChargeInfo(ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo) {
        this.bankChargeInfo = bankChargeInfo;
    }

    /**
     * The key is registered_charge_method_type, which is longer than the field name
     * chargeMethodType, so a search for the field name will not find the key.
     */
    @JSONHint(name = "registered_charge_method_type")
    public void setChargeMethodType(String chargeMethodType) {
        this.chargeMethodType = chargeMethodType;
    }

    @JSONHint(name = "charge_notify_amount")
    public void setChargeNotifyAmount(Integer chargeNotifyAmount) {
        this.chargeNotifyAmount = chargeNotifyAmount;
    }

    @JSONHint(name = "charge_notify_setting")
    public void setChargeNotifySetting(boolean chargeNotifySetting) {
        this.chargeNotifySetting = chargeNotifySetting;
    }

    @JSONHint(name = "credit_card_charge_info")
    public void setCreditCardChargeInfo(ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditCardChargeInfo) {
        this.creditCardChargeInfo = creditCardChargeInfo;
    }

    /**
     * setMobileChange drops the is prefix of the field isMobileChange, but the is_mobile_change
     * hint still fixes the key.
     */
    @JSONHint(name = "is_mobile_change")
    public void setMobileChange(boolean isMobileChange) {
        this.isMobileChange = isMobileChange;
    }

    @JSONHint(name = "push_msg_setting")
    public void setPushMsgSetting(String pushMsgSetting) {
        this.pushMsgSetting = pushMsgSetting;
    }

    @JSONHint(name = "uuc_card_charge_info")
    public void setUucCardChargeInfo(ChargeGetChargeMethodResultBean.UucCardChargeInfo uucCardChargeInfo) {
        this.uucCardChargeInfo = uucCardChargeInfo;
    }

    @JSONHint(name = "card_info")
    public void setUucCardInfo(ChargeGetCardTokenListResultBean.UucCardInfo uucCardInfo) {
        this.uucCardInfo = uucCardInfo;
    }

    /**
     * AcChargeSettingInfo implements Serializable. Its three int values default to 0 when their
     * keys are missing. Nothing here checks that threshold, chargeAmount and limitAmount are
     * consistent with one another.
     */
    public static class AcChargeSettingInfo implements Serializable {
        private int chargeAmount;
        private int limitAmount;
        private int threshold;

        public int getChargeAmount() {
            return chargeAmount;
        }

        public int getLimitAmount() {
            return limitAmount;
        }

        public int getThreshold() {
            return threshold;
        }

        /**
         * Each setter takes a parameter named i. The hint, not the parameter name, decides which
         * key that setter reads.
         */
        @JSONHint(name = "charge_amount")
        public void setChargeAmount(int i) {
            this.chargeAmount = i;
        }

        @JSONHint(name = "limit_amount")
        public void setLimitAmount(int i) {
            this.limitAmount = i;
        }

        @JSONHint(name = "threshold")
        public void setThreshold(int i) {
            this.threshold = i;
        }
    }
}
