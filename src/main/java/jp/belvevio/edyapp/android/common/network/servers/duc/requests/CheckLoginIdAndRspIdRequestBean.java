package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * ログインIDとRSPIDの紐づけ確認: whether the signed-in member (its access token) is the member the
 * card's service registration belongs to. The reply is CheckLoginIdAndRspIdResultBean.
 */
public class CheckLoginIdAndRspIdRequestBean extends ApiRequest {
    private final String accessToken;

    public CheckLoginIdAndRspIdRequestBean(Context context, String idm, String edyNo, String platform, String accessToken) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_mypage_check_loginid_rspid));
        this.accessToken = accessToken;
    }

    @JSONHint(name = "access_token")
    public String getAccessToken() {
        return accessToken;
    }
}
