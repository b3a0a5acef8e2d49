/*
 * Holds the inputs for the deposit authorization call. The constructor hands the context, UUID and
 * access token to ApiRequest, sets the URL from the server_deposit_auth string resource, and
 * stores the phone number, password and balance. Each getter's hint fixes its JSON key, so
 * renaming a getter leaves the wire name unchanged.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

public class DepositAuthRequestBean extends ApiRequest {
    private final String telephoneNumber;
    private final String password;
    private final int balance;

    public DepositAuthRequestBean(Context applicationContext, String uuidValue, String accessToken, String telephoneNumber, String password, int edyBalance) {
        super(applicationContext, uuidValue, accessToken);
        super.setUrl(applicationContext.getString(R.string.server_deposit_auth));
        this.telephoneNumber = telephoneNumber;
        this.password = password;
        // The parameter named edyBalance is stored as balance and sent under the edy_balance key.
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
    public String getTelephoneNumber() {
        return telephoneNumber;
    }
}
