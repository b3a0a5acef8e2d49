/*
 * Sends auth_token, deposit_id, execution_id and current_value to the endpoint named by the
 * server_deposit_start string resource. The URL is set only after ApiRequest has received the
 * context, UUID and access token.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

/**
 * 入金開始
 */
public class DepositStartRequestBean extends ApiRequest {
    /**
     * DepositAuthResultBean exposes getAuthToken and getDepositId, which are decoded from the same
     * keys auth_token and deposit_id that these two fields are sent under.
     */
    private final String authToken;
    private final String depositId;
    private final String executionId;
    private final int currentValue;

    public DepositStartRequestBean(Context applicationContext, String uuidValue, String accessToken, String authToken, String depositId, String executionId, int currentValue) {
        super(applicationContext, uuidValue, accessToken);
        super.setUrl(applicationContext.getString(R.string.server_deposit_start));
        this.authToken = authToken;
        this.depositId = depositId;
        this.executionId = executionId;
        this.currentValue = currentValue;
    }

    @JSONHint(name = "auth_token")
    public String getAuthToken() {
        return authToken;
    }

    @JSONHint(name = "current_value")
    public int getCurrentValue() {
        return currentValue;
    }

    @JSONHint(name = "deposit_id")
    public String getDepositId() {
        return depositId;
    }

    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }
}
