package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * 会員情報取得: reads the member's registered information for the card, presenting the auth token
 * that MemberServiceAuthRequestBean's reply gave.
 */
public class MemberServiceGetMemberInfoRequestBean extends ApiRequest {
    private final String authToken;

    public MemberServiceGetMemberInfoRequestBean(Context context, String idm, String edyNo, String authToken) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_member_service_get_member_info));
        this.authToken = authToken;
    }

    @JSONHint(name = "auth_token")
    public String getAuthToken() {
        return authToken;
    }
}
