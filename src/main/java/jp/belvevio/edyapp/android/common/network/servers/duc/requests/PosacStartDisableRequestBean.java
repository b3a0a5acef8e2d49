/*
 * Has no body fields: it sets the posac_startdiactivation URL and fixes the client type to
 * "AndNFC" through the four-argument base constructor.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

public class PosacStartDisableRequestBean extends ApiRequest {

	public PosacStartDisableRequestBean(Context context,
			String cifarubeKey, String appPrivKey) {
		super(context, cifarubeKey, appPrivKey, "AndNFC");

		setUrl(context.getString(R.string.posac_startdiactivation));
	}
}
