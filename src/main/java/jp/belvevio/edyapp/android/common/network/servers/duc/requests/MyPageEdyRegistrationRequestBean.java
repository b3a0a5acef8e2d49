/*
 * Sends only an id_token to the mypage_regist URL; it uses the four-argument base constructor, so
 * the caller supplies the client type string, unlike most requests here, which use the
 * three-argument form.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class MyPageEdyRegistrationRequestBean extends ApiRequest {

	public MyPageEdyRegistrationRequestBean(Context context,
			String cifarubeKey, String appPrivKey, String clientType, String idToken) {
		super(context, cifarubeKey, appPrivKey, clientType);
		setUrl(context.getString(R.string.mypage_regist));
		this.idToken = idToken;
	}

	private final String idToken;
	
	@JSONHint(name="id_token")
	public String getIdToken() {
		return idToken;
	}
}
