/*
 * Request bean for the 3ds auth call. The constructor fixes the charge method and amount as final
 * fields and gives starting values for balance and execution ID. The optional values are filled
 * afterwards by setters: passwordless flag, cookie, ID token, point rank, language, timezone and
 * charge limit. The ChargeSetting is converted to its string only when charge_type is read, and
 * each getter's JSONHint names its JSON key.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeSetting;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class ChargeCall3dsAuthRequestBean extends ApiRequest {

    /**
     * Only these two fields are final. Everything below can still change after construction.
     */
    private final ChargeSetting chargeMethodType;
    private final int amount;

    /**
     * Defaults to false, so passwordless_flag is sent as false unless setPassLess(true) is called.
     */
    private boolean isPassLess;
    private String raCookie;
    private String idToken;
    private String executionId;
    private String rakutenPointRank;
    /**
     * Set by the constructor but also exposed through setBalance, so a later setter call replaces
     * the constructor value.
     */
    private int balance;
    private String language;
    /**
     * Stays 0, like limitChargeAmount, when its setter is never called; the string fields stay
     * null in the same case.
     */
    private int timezone;
    private int limitChargeAmount;

    public ChargeCall3dsAuthRequestBean(Context context, String customerNumber, String accessToken, ChargeSetting chargeMethodType, int amount, int balance, String executionId) {
        super(context, customerNumber, accessToken);
        super.setUrl(context.getString(2131756327));
        this.chargeMethodType = chargeMethodType;
        this.amount = amount;
        this.balance = balance;
        this.executionId = executionId;
    }

    @JSONHint(name = "amount")
    public int getAmount() {
        return amount;
    }

    @JSONHint(name = "balance")
    public int getBalance() {
        return balance;
    }

    @JSONHint(name = "charge_type")
    public String getChargeMethodType() {
        // The conversion happens on each read, so a null chargeMethodType is accepted by the
        // constructor and only throws NullPointerException here, when the bean is serialized.
        return chargeMethodType.getValue();
    }

    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    @JSONHint(name = "language")
    public String getLanguage() {
        return language;
    }

    /**
     * The JSON key is the shortened limit_charge_amt, not a spelled-out name.
     */
    @JSONHint(name = "limit_charge_amt")
    public int getLimitChargeAmount() {
        return limitChargeAmount;
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }

    @JSONHint(name = "rakuten_pointrank")
    public String getRakutenPointRank() {
        return rakutenPointRank;
    }

    @JSONHint(name = "timezone")
    public int getTimezone() {
        return timezone;
    }

    @JSONHint(name = "passwordless_flag")
    public boolean isPassLess() {
        return isPassLess;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * Replaces the execution ID given to the constructor, as setBalance does for balance.
     */
    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLimitChargeAmount(int limitChargeAmount) {
        this.limitChargeAmount = limitChargeAmount;
    }

    public void setPassLess(boolean passLess) {
        isPassLess = passLess;
    }

    public void setRaCookie(String raCookie) {
        this.raCookie = raCookie;
    }

    public void setRakutenPointRank(String rakutenPointRank) {
        this.rakutenPointRank = rakutenPointRank;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }
}
