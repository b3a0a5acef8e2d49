/*
 * Builds the member-service registration request. member_info, the is_credit_setting flag and a
 * credit_info block are set once in the constructor. JSONIC reads them back through hinted
 * getters, and the URL comes from the memberservice_regist resource. Unlike the modify beans there
 * is no member flag and no top-level auth token; the only token here sits inside CreditInfo.
 * MemberServiceModifyRequestBean reuses the nested CreditInfo as its credit block type.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import java.io.Serializable;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import registration2.RegistrationForm;

import net.arnx.jsonic.JSONHint;

public class MemberServiceRegistRequestBean extends ApiRequest {

    public MemberServiceRegistRequestBean(Context context, String cifarubeKey, String appPrivKey, RegistrationForm memberInfo,
                                          boolean isCreditSettings, CreditInfo creditInfo) {
        super(context, cifarubeKey, appPrivKey);
        setUrl(context.getString(R.string.memberservice_regist));
        this.memberInfo = memberInfo;
        this.isCreditSetting = isCreditSettings;
        this.creditInfo = creditInfo;
    }

    private final boolean isCreditSetting;

    private final CreditInfo creditInfo;

    private final RegistrationForm memberInfo;

    @JSONHint(name="member_info")
    public RegistrationForm getMemberInfo() {
        return memberInfo;
    }

    @JSONHint(name="is_credit_setting")
    public boolean isCreditSetting() {
        return isCreditSetting;
    }

    @JSONHint(name="credit_info")
    public CreditInfo getCreditInfo() {
        return creditInfo;
    }

    /**
     * This nested credit block is written as the credit_info object. It implements Serializable
     * and holds only String fields, so Java serialization also works on it without extra handling.
     */
    public static class CreditInfo implements Serializable {
        /**
         * Arguments come in the order number, month, year, token. Month and year are separate
         * Strings sent unchanged, so any padding or format must be applied by the caller.
         */
        public CreditInfo(String creditNo, String creditPeriodMonth, String creditPeriodYear,String authToken) {
            this.creditNo = creditNo;
            this.creditPeriodMonth = creditPeriodMonth;
            this.creditPeriodYear = creditPeriodYear;
            this.authToken = authToken;
        }

        private final String creditNo;
        private final String creditPeriodMonth;
        private final String creditPeriodYear;
        private final String authToken;

        @JSONHint(name="credit_no")
        public String getCreditNo() {
            return creditNo;
        }

        @JSONHint(name="credit_period_month")
        public String getCreditPeriodMonth() {
            return creditPeriodMonth;
        }

        @JSONHint(name="credit_period_year")
        public String getCreditPeriodYear() {
            return creditPeriodYear;
        }

        @JSONHint(name="auth_token")
        public String getAuthToken(){
            return this.authToken;
        }

    }
}
