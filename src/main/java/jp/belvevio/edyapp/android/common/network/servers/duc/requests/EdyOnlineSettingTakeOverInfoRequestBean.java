/*
 * Carries the values for a take-over settings call. The base receives the transaction id and
 * certificate, and the URL is read from a string resource. Five final fields are stored unchanged,
 * and each is exposed under the JSON key given by its JSONHint.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class EdyOnlineSettingTakeOverInfoRequestBean extends ApiRequest {
    private final String authToken;
    private final String idToken;
    private final String exchangeToken;
    private final boolean isOnlyGetChange;
    private final String raCookie;

    public EdyOnlineSettingTakeOverInfoRequestBean(Context context,
                                                   String transactionId,
                                                   String certificate,
                                                   String authToken,
                                                   String idToken,
                                                   String exchangeToken,
                                                   boolean isOnlyGetChange,
                                                   String raCookie) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756388));
        this.authToken = authToken;
        this.idToken = idToken;
        this.exchangeToken = exchangeToken;
        this.isOnlyGetChange = isOnlyGetChange;
        this.raCookie = raCookie;
    }

    /**
     * The getter name differs from the field, but the hint fixes the key to auth_token, so the
     * method name does not affect serialization.
     */
    @JSONHint(name = "auth_token")
    public String getAutoToken() {
        return authToken;
    }

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    @JSONHint(name = "exchange_token")
    public String getExchangeToken() {
        return exchangeToken;
    }

    /**
     * With the is prefix the JSON key would default to a different form, which is why the hint
     * spells out is_only_get_change.
     */
    @JSONHint(name = "is_only_get_change")
    public boolean isOnlyGetChange() {
        return isOnlyGetChange;
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }
}
