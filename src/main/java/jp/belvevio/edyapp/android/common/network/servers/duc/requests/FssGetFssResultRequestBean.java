package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * FSS結果取得: asks for the outcome of a chip write session (gift receipt, charge) by the code
 * the session returned. The platform is given by the caller ("Android" or "AndNFC").
 */
public class FssGetFssResultRequestBean extends ApiRequest {
    private final String executeCode;

    public FssGetFssResultRequestBean(Context context, String idm, String edyNo, String platform, String executeCode) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_fss_get_fss_result));
        this.executeCode = executeCode;
    }

    @JSONHint(name = "execute_code")
    public String getExecuteCode() {
        return executeCode;
    }
}
