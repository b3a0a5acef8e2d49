/*
 * Request bean that carries a single ID token to the endpoint named by a string resource. Two
 * constructors differ only in whether a device ID is passed to the gateway ApiRequest. Both set
 * the same URL and the same token, so the JSON body is identical either way.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class CardGetDeviceCardInfoRequestBean extends ApiRequest {

    private final String idToken;

    public CardGetDeviceCardInfoRequestBean(Context context, String customerNumber, String accessToken, String idToken) {
        super(context, customerNumber, accessToken);
        setUrl(context.getString(2131756321));
        this.idToken = idToken;
    }

    /**
     * "id_token"をJSONに変換するための mutator
     */
    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    /**
     * Mirrors the first constructor but calls the four-argument super with deviceId. A change to
     * the URL or to the token handling must be made in both constructors.
     */
    public CardGetDeviceCardInfoRequestBean(Context context, String customerNumber, String accessToken, String idToken, String deviceId) {
        super(context, customerNumber, accessToken, deviceId);
        setUrl(context.getString(2131756321));
        this.idToken = idToken;
    }

}
