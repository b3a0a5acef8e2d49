/*
 * Captures the deposit auth response: a deposit ID and an auth token, which have the same key
 * names as the DepositStartRequestBean inputs, plus a deducted balance and a commission.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class DepositAuthResultBean extends ApiResponse {
    private String depositId;
    private String authToken;
    private int deductedBalance;
    private int commission;

    public String getAuthToken() {
        return authToken;
    }

    public int getCommission() {
        return commission;
    }

    public int getDeductedBalance() {
        return deductedBalance;
    }

    public String getDepositId() {
        return depositId;
    }

    @JSONHint(name = "auth_token")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @JSONHint(name = "commission")
    public void setCommission(int commission) {
        this.commission = commission;
    }

    /**
     * The JSON key is deducted_edy_balance, although the field and accessors say deductedBalance.
     * This value and commission both stay 0 when their keys are absent.
     */
    @JSONHint(name = "deducted_edy_balance")
    public void setDeductedBalance(int deductedBalance) {
        this.deductedBalance = deductedBalance;
    }

    @JSONHint(name = "deposit_id")
    public void setDepositId(String depositId) {
        this.depositId = depositId;
    }
}
