package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

import payment.model.ChargeLimit;

/**
 * カード残高移行 チャージ開始: starts charging the value taken from the old card onto the new card
 * (the card in the header). Sends the transfer token got when the old card was subtracted, the new
 * card's balance, its limits and the execution id of the chip.
 */
public class CbtStartChargeRequestBean extends ApiRequest {

    private final String ccBalanceTransferToken;
    private final int balance;
    private final ChargeLimit chargeLimit;
    private final String executionId;

    public CbtStartChargeRequestBean(Context context, String idm, String edyNo, String ccBalanceTransferToken,
                                     int balance, ChargeLimit chargeLimit, String executionId, String platform) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_cbt_start_charge));
        this.ccBalanceTransferToken = ccBalanceTransferToken;
        this.balance = balance;
        this.chargeLimit = chargeLimit;
        this.executionId = executionId;
    }

    @JSONHint(name = "cc_balance_transfer_token")
    public String getCcBalanceTransferToken() {
        return ccBalanceTransferToken;
    }

    @JSONHint(name = "balance")
    public int getBalance() {
        return balance;
    }

    @JSONHint(name = "charge_limit")
    public ChargeLimit getChargeLimit() {
        return chargeLimit;
    }

    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }
}
