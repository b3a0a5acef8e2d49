package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * The transfer commission notice of a shinkin bank account. An empty or missing text means there
 * is nothing the user has to agree to before the charge.
 */
public class ChargeGetSinkinCommisionInfoResultBean extends ApiResponse {

    private String commissionInfo;

    @JSONHint(name = "commission_info")
    public void setCommissionInfo(String commissionInfo) {
        this.commissionInfo = commissionInfo;
    }

    public String getCommissionInfo() {
        return commissionInfo;
    }
}
