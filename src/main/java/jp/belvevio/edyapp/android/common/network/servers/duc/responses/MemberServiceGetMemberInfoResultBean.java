/*
 * Decodes a response with two nested objects: member_info into a RegistrationForm and credit_info
 * into the CreditInfo type declared here. Both top-level getters return null when their object is
 * absent, so callers must check before reading fields. Inside CreditInfo, the card number and
 * expiry month and year getters return an empty string for absent keys. The security code and auth
 * token stay null.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import registration2.RegistrationForm;

import net.arnx.jsonic.JSONHint;

public class MemberServiceGetMemberInfoResultBean extends ApiResponse {
    /**
     * Typed as RegistrationForm, so the member_info object decodes into that class rather than a
     * map.
     */
    private RegistrationForm memberInfo;

    private CreditInfo creditInfo;

    /**
     * @return creditInfo クレジット情報
     */
    public CreditInfo getCreditInfo() {
        return creditInfo;
    }

    /**
     * @return memberInfo 会員登録情報
     */
    public RegistrationForm getMemberInfo() {
        return memberInfo;
    }

    /**
     * @param value クレジット情報
     */
    @JSONHint(name = "credit_info")
    public void setCreditInfo(CreditInfo value) {
        this.creditInfo = value;
    }

    /**
     * @param value 会員登録情報
     */
    @JSONHint(name = "member_info")
    public void setMemberInfo(RegistrationForm value) {
        this.memberInfo = value;
    }

    /**
     * Serializable, so an instance can be written with Java serialization, for example as an
     * Android Bundle or Intent extra; its fields include card data and an auth token.
     */
    public static class CreditInfo implements Serializable {

        private String creditPeriodYear;

        private String creditPeriodMonth;

        private String authToken;

        private String secCode;

        private String creditNo;

        /**
         * @return authToken 認証トークン
         */
        public String getAuthToken() {
            // Distinct from any top-level auth_token; this value comes from inside the credit_info
            // object.
            return authToken;
        }

        /**
         * @return creditNo クレジットカード番号
         */
        public String getCreditNo() {
            // An empty string instead of null lets callers test length or concatenate without a
            // null check.
            if (creditNo == null) {
                return "";
            }
            return creditNo;
        }

        /**
         * @return creditPeriodMonth クレジットカード有効期限月
         */
        public String getCreditPeriodMonth() {
            if (creditPeriodMonth == null) {
                return "";
            }
            return creditPeriodMonth;
        }

        /**
         * @return creditPeriodYear クレジットカード有効期限年
         */
        public String getCreditPeriodYear() {
            if (creditPeriodYear == null) {
                return "";
            }
            return creditPeriodYear;
        }

        /**
         * @return secCode セキュリティコード
         */
        public String getSecCode() {
            // Unlike the number and expiry getters, returns null when sec_code was absent.
            return secCode;
        }

        /**
         * @param value 認証トークン
         */
        @JSONHint(name = "auth_token")
        public void setAuthToken(String value) {
            this.authToken = value;
        }

        /**
         * @param value クレジットカード番号
         */
        @JSONHint(name = "credit_no")
        public void setCreditNo(String value) {
            this.creditNo = value;
        }

        /**
         * @param value クレジットカード有効期限月
         */
        @JSONHint(name = "credit_period_month")
        public void setCreditPeriodMonth(String value) {
            this.creditPeriodMonth = value;
        }

        /**
         * @param value クレジットカード有効期限年
         */
        @JSONHint(name = "credit_period_year")
        public void setCreditPeriodYear(String value) {
            this.creditPeriodYear = value;
        }

        /**
         * @param value セキュリティコード
         */
        @JSONHint(name = "sec_code")
        public void setSecCode(String value) {
            this.secCode = value;
        }
    }

}
