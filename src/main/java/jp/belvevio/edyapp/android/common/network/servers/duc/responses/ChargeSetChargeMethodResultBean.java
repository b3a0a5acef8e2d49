package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * チャージ方法設定レスポンス. Beyond the common header and error information it tells whether the
 * newly set card is locked until its first charge is confirmed.
 */
@KeepClassMembers
public class ChargeSetChargeMethodResultBean extends ApiResponse {
    private boolean initialLocked;

    public boolean isInitialLocked() {
        return initialLocked;
    }

    @JSONHint(name = "is_initial_locked")
    public void setInitialLocked(boolean initialLocked) {
        this.initialLocked = initialLocked;
    }
}
