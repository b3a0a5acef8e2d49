package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * ログインIDとマイページIDの照合: whether the signed-in member owns the my-page registration.
 * The NFC mode name is sent as the header's platform.
 */
public class CheckLoginIdAndMyPageIdRequestBean extends ApiRequest {
    private final String myPageId;

    public CheckLoginIdAndMyPageIdRequestBean(Context context, String idm, String edyNo, String platform, String myPageId) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_mypage_check_loginid));
        this.myPageId = myPageId;
    }

    @JSONHint(name = "mypage_id")
    public String getMyPageId() {
        return myPageId;
    }
}
