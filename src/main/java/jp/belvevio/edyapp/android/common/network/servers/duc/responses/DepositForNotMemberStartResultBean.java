/*
 * Receives the non-member deposit start response: deposit_id, deducted_edy_balance and commission,
 * the same three keys DepositAuthResultBean maps but with no auth token. The setters carry the key
 * hints for decoding, and the getters return the stored values. Either int field stays 0 when its
 * key is missing.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class DepositForNotMemberStartResultBean extends ApiResponse {
    private String depositId;
    private int deductedBalance;
    private int commission;

    public int getCommission() {
        return commission;
    }

    public int getDeductedBalance() {
        return deductedBalance;
    }

    public String getDepositId() {
        return depositId;
    }

    @JSONHint(name = "commission")
    public void setCommission(int commission) {
        this.commission = commission;
    }

    @JSONHint(name = "deducted_edy_balance")
    public void setDeductedBalance(int deductedBalance) {
        this.deductedBalance = deductedBalance;
    }

    @JSONHint(name = "deposit_id")
    public void setDepositId(String depositId) {
        this.depositId = depositId;
    }
}
