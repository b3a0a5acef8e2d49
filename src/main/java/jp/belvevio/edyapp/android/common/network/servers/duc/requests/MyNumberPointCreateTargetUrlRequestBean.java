package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import net.arnx.jsonic.JSONHint;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * マイナンバーポイント 遷移先URL作成: asks the service for the page of the public point programme for the card
 * in the header (purpose "apply": the application; "details": the state of the application).
 */
public class MyNumberPointCreateTargetUrlRequestBean extends ApiRequest {

    private final String purpose;

    public MyNumberPointCreateTargetUrlRequestBean(Context context, String idm, String edyNo, String platform,
                                                   String purpose) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_mynumber_point_create_target_url));
        this.purpose = purpose;
    }

    @JSONHint(name = "purpose")
    public String getPurpose() {
        return purpose;
    }
}
