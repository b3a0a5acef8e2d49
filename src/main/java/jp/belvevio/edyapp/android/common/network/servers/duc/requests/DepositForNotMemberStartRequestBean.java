/*
 * Builds the request that starts a deposit for a non-member, sending personal details and no auth
 * token, unlike DepositStartRequestBean. The constructor passes the context, UUID and access token
 * to ApiRequest and points the URL at the server_deposit_for_not_member_start resource. Every
 * field is final, so a request is built once and only read afterwards.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

public class DepositForNotMemberStartRequestBean extends ApiRequest {
    private final String firstName;
    private final String lastName;
    private final String telephoneNumber;
    private final String birthYear;
    private final String birthMonth;
    private final String birthDay;
    private final String password;
    private final int balance;

    /**
     * Birth year, month and day arrive as three separate strings and are sent under birth_year,
     * birth_month and birth_day. Nothing here parses, pads or range-checks them, so the caller
     * must supply them in the format the server expects.
     */
    public DepositForNotMemberStartRequestBean(Context applicationContext, String uuidValue, String accessToken, String firstName, String lastName, String telephoneNumber, String birthYear, String birthMonth, String birthDay, String password, int edyBalance) {
        super(applicationContext, uuidValue, accessToken);
        super.setUrl(applicationContext.getString(R.string.server_deposit_for_not_member_start));
        this.firstName = firstName;
        this.lastName = lastName;
        this.telephoneNumber = telephoneNumber;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
        this.password = password;
        this.balance = edyBalance;
    }

    @JSONHint(name = "edy_balance")
    public int getBalance() {
        return balance;
    }

    @JSONHint(name = "birth_day")
    public String getBirthDay() {
        return birthDay;
    }

    @JSONHint(name = "birth_month")
    public String getBirthMonth() {
        return birthMonth;
    }

    @JSONHint(name = "birth_year")
    public String getBirthYear() {
        return birthYear;
    }

    @JSONHint(name = "first_name")
    public String getFirstName() {
        return firstName;
    }

    @JSONHint(name = "last_name")
    public String getLastName() {
        return lastName;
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
