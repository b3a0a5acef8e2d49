/*
 * Holds the online take-over data response. JSONIC binds each JSONHint key to a setter. Nested
 * objects are decoded into AcChargeSettingInfo and into the bank, credit-card and UUC card types
 * declared inside other response beans. Scalar settings mix nullable and primitive types.
 * chargeNotifyAmount is an Integer and can be null, while isMobileChange and chargeNotifySetting
 * are primitive booleans that default to false. Every getter returns the stored value or reference
 * unchanged, with no defaulting.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * オンライン 引継ぎデータ取得APIのレスポンスを格納するクラス。
 */
public class EdyOnlineSettingTakeOverInfoResultBean extends ApiResponse {
    /**
     * Stays null when "ac_charge_setting_info" is absent.
     */
    private AcChargeSettingInfo acChargeSettingInfo;
    /**
     * Filled from "registered_charge_method_type". No check here ties it to which of the bank,
     * credit-card or UUC objects is non-null.
     */
    private String chargeMethodType;
    /**
     * Declared as Integer, unlike the int amounts elsewhere, so a missing "charge_notify_amount"
     * stays null. Unboxing it into an int without a null check throws NullPointerException.
     */
    private Integer chargeNotifyAmount;
    /**
     * A primitive boolean, so a missing "is_mobile_change" reads as false.
     */
    private boolean isMobileChange;
    private String pushMsgSetting;
    /**
     * A primitive boolean, so a missing "charge_notify_setting" reads as disabled.
     */
    private boolean chargeNotifySetting;

    // 自動チャージ情報
    public static class AcChargeSettingInfo implements Serializable {
        /**
         * All three values are ints, so keys missing from the nested object give 0.
         */
        private int chargeAmount;
        private int threshold;
        private int limitAmount;

        /**
         * The JSONHint keys in this nested class are resolved against the "ac_charge_setting_info"
         * object, not the top-level response.
         */
        @JSONHint(name = "charge_amount")
        public void setChargeAmount(int chargeAmount) {
            this.chargeAmount = chargeAmount;
        }

        @JSONHint(name = "threshold")
        public void setThreshold(int threshold) {
            this.threshold = threshold;
        }

        @JSONHint(name = "limit_amount")
        public void setLimitAmount(int limitAmount) {
            this.limitAmount = limitAmount;
        }

        public int getChargeAmount() {
            return chargeAmount;
        }

        public int getThreshold() {
            return threshold;
        }

        public int getLimitAmount() {
            return limitAmount;
        }
    }

    /**
     * These four fields reuse nested types from ChargeGetChargeMethodResultBean and
     * ChargeGetCardTokenListResultBean, so any change to those types also changes how this
     * response decodes.
     */
    private ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo;
    private ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditCardChargeInfo;
    private ChargeGetCardTokenListResultBean.UucCardInfo uucCardInfo;
    private ChargeGetChargeMethodResultBean.UucCardChargeInfo uucCardChargeInfo;

    /**
     * アドレス変更区分を取得した場合に呼び出されます。
     *
     * @param isMobileChange アドレス変更区分（true:有り、false:無し）
     */
    @JSONHint(name = "is_mobile_change")
    public void setMobileChange(boolean isMobileChange) {
        // Bound to "is_mobile_change". The setter drops the "is" prefix, while the getter
        // isMobileChange keeps the field name.
        this.isMobileChange = isMobileChange;
    }

    /**
     * チャージ残高通知の通知値を取得した場合に呼び出されます。
     *
     * @param chargeNotifyAmount チャージ残高通知の通知値
     */
    @JSONHint(name = "charge_notify_amount")
    public void setChargeNotifyAmount(Integer chargeNotifyAmount) {
        // Accepts null, which keeps the distinction between a missing value and 0.
        this.chargeNotifyAmount = chargeNotifyAmount;
    }

    /**
     * チャージ残高通知の有効/無効を取得した場合に呼び出されます。
     *
     * @param chargeNotifySetting チャージ残高通知の有効/無効（true:有効、false:無効）
     */
    @JSONHint(name = "charge_notify_setting")
    public void setChargeNotifySetting(boolean chargeNotifySetting) {
        this.chargeNotifySetting = chargeNotifySetting;
    }

    /**
     * PUSH通知設定を取得した場合に呼び出されます。
     *
     * @param pushMsgSetting PUSH通知設定
     */
    @JSONHint(name = "push_msg_setting")
    public void setPushMsgSetting(String pushMsgSetting) {
        this.pushMsgSetting = pushMsgSetting;
    }

    /**
     * 自動チャージ情報を取得した場合に呼び出されます。
     *
     * @param acChargeSettingInfo 自動チャージ情報
     */
    @JSONHint(name = "ac_charge_setting_info")
    public void setAcChargeSettingInfo(AcChargeSettingInfo acChargeSettingInfo) {
        this.acChargeSettingInfo = acChargeSettingInfo;
    }

    /**
     * 登録済みのチャージ方法を取得した場合に呼び出されます。
     *
     * @param chargeMethodType 登録済みのチャージ方法
     */
    @JSONHint(name = "registered_charge_method_type")
    public void setChargeMethodType(String chargeMethodType) {
        // The key is "registered_charge_method_type", which differs from the field name.
        this.chargeMethodType = chargeMethodType;
    }

    /**
     * 金融機関情報を取得した場合に呼び出されます。
     *
     * @param bankChargeInfo 金融機関情報
     */
    @JSONHint(name = "bank_charge_info")
    public void setBankChargeInfo(ChargeGetChargeMethodResultBean.BankChargeInfo bankChargeInfo) {
        this.bankChargeInfo = bankChargeInfo;
    }

    /**
     * クレジットカード情報を取得した場合に呼び出されます。
     *
     * @param creditCardChargeInfo クレジットカード情報
     */
    @JSONHint(name = "credit_card_charge_info")
    public void setCreditCardChargeInfo(ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditCardChargeInfo) {
        this.creditCardChargeInfo = creditCardChargeInfo;
    }

    /**
     * UUCカード情報を取得した場合に呼び出されます。
     *
     * @param uucCardInfo UUCカード情報
     */
    @JSONHint(name = "card_info")
    public void setUucCardInfo(ChargeGetCardTokenListResultBean.UucCardInfo uucCardInfo) {
        // Bound to the key "card_info", not a "uuc_"-prefixed key, unlike uucCardChargeInfo.
        this.uucCardInfo = uucCardInfo;
    }

    /**
     * UUCカードチャージ情報を取得した場合に呼び出されます。
     *
     * @param uucCardChargeInfo UUCカードチャージ情報
     */
    @JSONHint(name = "uuc_card_charge_info")
    public void setUucCardChargeInfo(ChargeGetChargeMethodResultBean.UucCardChargeInfo uucCardChargeInfo) {
        this.uucCardChargeInfo = uucCardChargeInfo;
    }

    /**
     * アドレス変更区分を取得するメソッド。
     *
     * @return アドレス変更区分（true:有り、false:無し）
     */
    public boolean isMobileChange() {
        return isMobileChange;
    }

    /**
     * チャージ残高通知の通知値を取得するメソッド。
     *
     * @return チャージ残高通知の通知値
     */
    public Integer getChargeNotifyAmount() {
        return chargeNotifyAmount;
    }

    /**
     * チャージ残高通知の有効/無効を取得するメソッド。
     *
     * @return チャージ残高通知の有効/無効（true:有効、false:無効）
     */
    public boolean getChargeNotifySetting() {
        // A boolean getter named with "get" rather than "is". Bean tools that expect the "is" form
        // for booleans may not recognise it as a property.
        return chargeNotifySetting;
    }

    /**
     * PUSH通知設定を取得するメソッド。
     *
     * @return PUSH通知設定
     */
    public String getPushMsgSetting() {
        return pushMsgSetting;
    }

    /**
     * 自動チャージ情報を取得するメソッド。
     *
     * @return 自動チャージ情報
     */
    public AcChargeSettingInfo getAcChargeSettingInfo() {
        return acChargeSettingInfo;
    }

    /**
     * 登録済みのチャージ方法を取得するメソッド。
     *
     * @return 登録済みのチャージ方法
     */
    public String getChargeMethodType() {
        return chargeMethodType;
    }

    /**
     * 金融機関情報を取得するメソッド。
     *
     * @return 金融機関情報
     */
    public ChargeGetChargeMethodResultBean.BankChargeInfo getBankChargeInfo() {
        return bankChargeInfo;
    }

    /**
     * クレジットカード情報を取得するメソッド。
     *
     * @return クレジットカード情報
     */
    public ChargeGetChargeMethodResultBean.CreditCardChargeInfo getCreditCardChargeInfo() {
        return creditCardChargeInfo;
    }

    /**
     * UUCカード情報を取得するメソッド。
     *
     * @return UUCカード情報
     */
    public ChargeGetCardTokenListResultBean.UucCardInfo getUucCardInfo() {
        return uucCardInfo;
    }


    /**
     * UUCカードチャージ情報を取得するメソッド。
     *
     * @return UUCカードチャージ情報
     */
    public ChargeGetChargeMethodResultBean.UucCardChargeInfo getUucCardChargeInfo() {
        return uucCardChargeInfo;
    }
}
