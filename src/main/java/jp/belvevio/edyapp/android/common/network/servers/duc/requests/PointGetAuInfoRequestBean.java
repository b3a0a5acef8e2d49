/*
 * Sends one redirect_url value, chosen by the caller, to the URL from the point_getauthInfo string
 * resource.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class PointGetAuInfoRequestBean extends ApiRequest {

	public PointGetAuInfoRequestBean(Context context, String cifarubeKey, String appPrivKey, String redirectUrl) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.point_getauthInfo));

        // The value is stored as given, with no format or null check, so a malformed URL reaches
        // the request unchanged.
        this.redirectUrl = redirectUrl;
	}

    private final String redirectUrl;
	
    @JSONHint(name="redirect_url")
	public String getRedirectUrl() {
        return redirectUrl;
    }

}
