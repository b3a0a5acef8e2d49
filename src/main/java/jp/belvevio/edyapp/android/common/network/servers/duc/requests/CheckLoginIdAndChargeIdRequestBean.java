package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * ログインIDとチャージ設定IDの照合: whether the signed-in member is the one the charge setting
 * belongs to. The NFC mode name is sent as the header's platform.
 */
public class CheckLoginIdAndChargeIdRequestBean extends ApiRequest {
    private final String deviceId;
    private final String chargeId;

    public CheckLoginIdAndChargeIdRequestBean(Context context, String idm, String edyNo, String platform, String deviceId, String chargeId) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_mypage_check_loginid));
        this.deviceId = deviceId;
        this.chargeId = chargeId;
    }

    @JSONHint(name = "device_id")
    public String getDeviceId() {
        return deviceId;
    }

    @JSONHint(name = "charge_id")
    public String getChargeId() {
        return chargeId;
    }
}
