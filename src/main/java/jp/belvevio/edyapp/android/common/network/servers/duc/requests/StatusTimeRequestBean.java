/*
 * Sends no body fields; it only sets the status_time URL on the base request.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

public class StatusTimeRequestBean extends ApiRequest {
	public StatusTimeRequestBean(Context context, String cifarubeKey, String appPrivKey) {
		super(context, cifarubeKey, appPrivKey);
		
		setUrl(context.getString(R.string.status_time));
	}
}
