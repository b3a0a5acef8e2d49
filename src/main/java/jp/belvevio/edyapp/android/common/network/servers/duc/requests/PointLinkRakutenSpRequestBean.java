/*
 * Links a point account through the URL from its string resource. It sends an id_token, an
 * exchange_token and two permission flags taken from the caller's choices. All four values are
 * final and stored without checks.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class PointLinkRakutenSpRequestBean extends ApiRequest {

    public PointLinkRakutenSpRequestBean(Context context, String cifarubeKey, String appPrivKey, String idToken, String exchangeToken, boolean isMail, boolean isNavi ) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.point_linkedrakutensp));
		this.idToken = idToken;
        this.exchangeToken = exchangeToken;
        // isMail and isNavi are stored as mailPermission and naviPermission and sent as
        // mail_permission and navi_permission. As primitives they can never be null, only true or
        // false.
        this.mailPermission = isMail;
        this.naviPermission = isNavi;
	}

    private final String idToken;
    private final String exchangeToken;
    private final boolean mailPermission;
    private final boolean naviPermission;

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    @JSONHint(name = "exchange_token")
    public String getExchangeToken() {
        return exchangeToken;
    }

    /**
     * Boolean getters use the "is" prefix, and the hint supplies the key that would otherwise come
     * from the getter name.
     */
    @JSONHint(name = "mail_permission")
    public boolean isMailPermission() { return mailPermission; }

    @JSONHint(name = "navi_permission")
    public boolean isNaviPermission() { return naviPermission; }
}
