package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * ログインIDとオンライン会員IDの照合: whether the signed-in member is the one linked to the
 * online account; showPage names the page to open afterwards. The NFC mode name is sent as the
 * header's platform.
 */
public class CheckLoginIdAndReoIdRequestBean extends ApiRequest {
    private final String deviceId;
    private final String showPage;

    public CheckLoginIdAndReoIdRequestBean(Context context, String idm, String edyNo, String platform, String deviceId, String showPage) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_mypage_check_loginid));
        this.deviceId = deviceId;
        this.showPage = showPage;
    }

    @JSONHint(name = "device_id")
    public String getDeviceId() {
        return deviceId;
    }

    @JSONHint(name = "show_page")
    public String getShowPage() {
        return showPage;
    }
}
