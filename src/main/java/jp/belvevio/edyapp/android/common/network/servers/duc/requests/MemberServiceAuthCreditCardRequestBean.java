/*
 * Builds the card authorization request for server_auth_credit_card: an auth token plus a nested
 * CreditInfo that is serialized as a JSON object under credit_info. The caller builds the
 * immutable CreditInfo first and passes it in. The outer constructor sets the URL after ApiRequest
 * has taken the context, UUID and access token.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import java.io.Serializable;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

public class MemberServiceAuthCreditCardRequestBean extends ApiRequest {
    private final CreditInfo creditInfo;
    private final String authToken;

    public MemberServiceAuthCreditCardRequestBean(Context applicationContext, String uuidValue, String accessToken, CreditInfo creditInfo, String authToken) {
        super(applicationContext, uuidValue, accessToken);
        setUrl(applicationContext.getString(R.string.server_auth_credit_card));
        this.creditInfo = creditInfo;
        this.authToken = authToken;
    }

    @JSONHint(name = "auth_token")
    public String getAuthToken() {
        return authToken;
    }

    @JSONHint(name = "credit_info")
    public CreditInfo getCreditInfo() {
        return creditInfo;
    }

    /**
     * The expiry month and year are held as strings, so a value such as "03" is sent with its
     * leading zero instead of becoming the number 3.
     */
    public static class CreditInfo implements Serializable {
        private final String creditNo;
        private final String creditPeriodMonth;
        private final String creditPeriodYear;
        private final String secCode;

        /**
         * None of the four card values is validated here; null or empty strings are stored exactly
         * as given.
         */
        public CreditInfo(String creditNo, String creditPeriodMonth, String creditPeriodYear, String secCode) {
            this.creditNo = creditNo;
            this.creditPeriodMonth = creditPeriodMonth;
            this.creditPeriodYear = creditPeriodYear;
            this.secCode = secCode;
        }

        @JSONHint(name = "credit_no")
        public String getCreditNo() {
            return creditNo;
        }

        @JSONHint(name = "credit_period_month")
        public String getCreditPeriodMonth() {
            return creditPeriodMonth;
        }

        @JSONHint(name = "credit_period_year")
        public String getCreditPeriodYear() {
            return creditPeriodYear;
        }

        @JSONHint(name = "sec_code")
        public String getSecCode() {
            return secCode;
        }
    }
}
