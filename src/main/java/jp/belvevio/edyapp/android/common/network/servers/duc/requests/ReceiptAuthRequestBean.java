/*
 * Sends a phone number, password and balance under tel_num, password and edy_balance, the same
 * three keys as DepositAuthRequestBean, but to the server_receipt_auth URL. The values are fixed
 * at construction and exposed through getters whose hints set the key names.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

public class ReceiptAuthRequestBean extends ApiRequest {
    private final String telNum;
    private final String password;
    private final int balance;

    public ReceiptAuthRequestBean(Context applicationContext, String uuidValue, String accessToken, String telNum, String password, int edyBalance) {
        super(applicationContext, uuidValue, accessToken);
        setUrl(applicationContext.getString(R.string.server_receipt_auth));
        this.telNum = telNum;
        this.password = password;
        this.balance = edyBalance;
    }

    @JSONHint(name = "edy_balance")
    public int getBalance() {
        return balance;
    }

    @JSONHint(name = "password")
    public String getPassword() {
        return password;
    }

    @JSONHint(name = "tel_num")
    public String getTelNum() {
        return telNum;
    }
}
