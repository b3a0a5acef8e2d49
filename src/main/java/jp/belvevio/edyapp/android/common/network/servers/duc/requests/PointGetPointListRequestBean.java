/*
 * Carries no body fields and only sets the point_getpointlist URL; the rest of the request is
 * built by ApiRequest.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

public class PointGetPointListRequestBean extends ApiRequest {

	public PointGetPointListRequestBean(Context context, String cifarubeKey, String appPrivKey) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.point_getpointlist));
	}
}
