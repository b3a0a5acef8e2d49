/*
 * Response type for deposit verification that declares no fields beyond those of ApiResponse.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

public class DepositVerifyResultBean extends ApiResponse {
    public DepositVerifyResultBean() {
        //NOP
    }
}
