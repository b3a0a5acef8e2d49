/*
 * Request bean for the auto-charge set call. The constructor hands the customer number and access
 * token to the gateway ApiRequest, sets the URL from a string resource, and fixes the charge
 * method string and the three amounts. The auth token, exchange token, ID token and cookie stay
 * null until their setters run, so a caller must fill them before the bean is serialized. Each
 * getter's JSONHint gives the snake_case key it is written under.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeSetting;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class AutoChargeSetRequestBean extends ApiRequest {
    private final String chargeMethodType;
    private final int threshold;
    private final int chargeAmount;
    private final int limitAmount;
    /**
     * Starts as true, so no_rank is sent as true unless setNotNeedRankCheck(false) is called
     * first.
     */
    private boolean isNotNeedRankCheck = true;
    /**
     * These four strings have no constructor argument; until a setter runs, their getters return
     * null.
     */
    private String authToken;
    private String exchangeToken;
    private String idToken;
    private String raCookie;

    public AutoChargeSetRequestBean(Context context, String customerNumber, String accessToken, ChargeSetting chargeSetting, int threshold, int chargeAmount, int limitAmount) {
        super(context, customerNumber, accessToken);
        setUrl(context.getString(2131756387));
        // The ChargeSetting is turned into its string once, here. A null chargeSetting therefore
        // throws NullPointerException during construction, not during serialization.
        this.chargeMethodType = chargeSetting.getValue();
        this.threshold = threshold;
        this.chargeAmount = chargeAmount;
        this.limitAmount = limitAmount;
    }

    @JSONHint(name = "auth_token")
    public String getAuthToken() {
        return authToken;
    }

    @JSONHint(name = "charge_amount")
    public int getChargeAmount() {
        return chargeAmount;
    }

    @JSONHint(name = "charge_method_type")
    public String getChargeMethodType() {
        return chargeMethodType;
    }

    @JSONHint(name = "exchange_token")
    public String getExchangeToken() {
        return exchangeToken;
    }

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    @JSONHint(name = "limit_amount")
    public int getLimitAmount() {
        return limitAmount;
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }

    @JSONHint(name = "threshold")
    public int getThreshold() {
        return threshold;
    }

    /**
     * The field and accessor are named isNotNeedRankCheck, but the JSON key is no_rank.
     */
    @JSONHint(name = "no_rank")
    public boolean isNotNeedRankCheck() {
        return isNotNeedRankCheck;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setExchangeToken(String exchangeToken) {
        this.exchangeToken = exchangeToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setNotNeedRankCheck(boolean isNotNeedRankCheck) {
        this.isNotNeedRankCheck = isNotNeedRankCheck;
    }

    public void setRaCookie(String raCookie) {
        this.raCookie = raCookie;
    }
}
