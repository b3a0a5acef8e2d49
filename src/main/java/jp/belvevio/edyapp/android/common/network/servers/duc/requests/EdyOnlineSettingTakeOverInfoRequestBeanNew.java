/*
 * Packs the identifiers and tokens sent to the server_setting_takeover_info endpoint, together
 * with the is_only_get_change flag. ApiRequest receives the context, UUID and access token first,
 * and setUrl then picks the endpoint from a string resource. The remaining values are stored as
 * final fields and read back through the hinted getters for serialization.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

public class EdyOnlineSettingTakeOverInfoRequestBeanNew extends ApiRequest {
    private final String rakutenId;
    private final String authToken;
    private final String raeToken;
    private final String refreshToken;
    private final boolean isOnlyGetChange;
    private final long expiresIn;

    /**
     * In the parameter list, expires_in comes before isOnlyGetChange, which reverses the order of
     * the field declarations. Positional callers must follow the constructor's order.
     */
    public EdyOnlineSettingTakeOverInfoRequestBeanNew(Context applicationContext, String uuidValue, String accessToken, String rakutenId, String authToken, String raeToken, String refreshToken, long expires_in, boolean isOnlyGetChange) {
        super(applicationContext, uuidValue, accessToken);
        setUrl(applicationContext.getString(R.string.server_setting_takeover_info));
        this.rakutenId = rakutenId;
        this.authToken = authToken;
        this.raeToken = raeToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expires_in;
        this.isOnlyGetChange = isOnlyGetChange;
    }

    /**
     * The method is named getAutoToken but returns authToken. The hint, not the method name, makes
     * its key auth_token.
     */
    @JSONHint(name = "auth_token")
    public String getAutoToken() {
        return authToken;
    }

    @JSONHint(name = "expires_in")
    public long getExpiresIn() {
        return expiresIn;
    }

    @JSONHint(name = "rae_access_token")
    public String getRaeToken() {
        return raeToken;
    }

    @JSONHint(name = "rakuten_id")
    public String getRakutenId() {
        return rakutenId;
    }

    @JSONHint(name = "rae_refresh_token")
    public String getRefreshToken() {
        return refreshToken;
    }

    @JSONHint(name = "is_only_get_change")
    public boolean isOnlyGetChange() {
        return isOnlyGetChange;
    }
}
