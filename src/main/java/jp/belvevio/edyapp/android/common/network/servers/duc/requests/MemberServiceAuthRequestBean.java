package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * 会員認証: checks the member's password for the card; the reply carries the auth token later
 * member-service requests present.
 */
public class MemberServiceAuthRequestBean extends ApiRequest {
    private final String password;

    public MemberServiceAuthRequestBean(Context context, String idm, String edyNo, String password) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_member_service_auth));
        this.password = password;
    }

    @JSONHint(name = "password")
    public String getPassword() {
        return password;
    }
}
