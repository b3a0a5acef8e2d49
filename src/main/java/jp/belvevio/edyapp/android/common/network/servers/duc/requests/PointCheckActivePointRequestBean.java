/*
 * Has no body fields of its own and only sets the point_checkactivepoint URL; any other request
 * content comes from the ApiRequest base.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

public class PointCheckActivePointRequestBean extends ApiRequest {

	public PointCheckActivePointRequestBean(Context context, String cifarubeKey, String appPrivKey) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.point_checkactivepoint));
	}
}
