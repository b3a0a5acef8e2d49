/*
 * Request bean that sends an issue date, a balance, a cc balance transfer token and an execution
 * ID, all final. It has one constructor, which always passes a device ID to the gateway ApiRequest
 * and sets the URL from a string resource. Each getter's JSONHint names its JSON key, and nothing
 * changes after construction.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class CbtStartSubtractRequestBean extends ApiRequest {

    private final long issueDate;
    private final int balance;
    /**
     * Stored as given; a null token is kept and returned by its getter as null.
     */
    private final String ccBalanceTransferToken;
    private final String executionId;

    /**
     * Unlike CbtCheckNewCardRequestBean, there is no overload without deviceId, so every instance
     * goes through the four-argument super.
     */
    public CbtStartSubtractRequestBean(Context context, String customerNumber, String accessToken, long issueDate, int balance, String ccBalanceTransferToken, String executionId, String deviceId) {
        super(context, customerNumber, accessToken, deviceId);
        setUrl(context.getString(2131756325));
        this.issueDate = issueDate;
        this.balance = balance;
        this.ccBalanceTransferToken = ccBalanceTransferToken;
        this.executionId = executionId;
    }

    /**
     * "balance"をJSONに変換するための mutator.
     *
     * @return 残高
     */
    @JSONHint(name = "balance")
    public int getBalance() {
        return balance;
    }

    /**
     * "cc_balance_transfer_token"をJSONに変換するための mutator.
     *
     * @return cc_balance_transfer_token
     */
    @JSONHint(name = "cc_balance_transfer_token")
    public String getCcBalanceTransferToken() {
        return ccBalanceTransferToken;
    }

    /**
     * "execution_id"をJSONに変換するための mutator.
     *
     * @return 実行ID
     */
    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }

    /**
     * "issue_date"をJSONに変換するための mutator.
     *
     * @return 発行日時
     */
    @JSONHint(name = "issue_date")
    public long getIssueDate() {
        return issueDate;
    }

}
