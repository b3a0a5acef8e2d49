/*
 * Builds the registration request with the newer card representation. CreditInfoNew sends a card
 * token, brand code, expiry, last four digits and iin instead of a card number, and a
 * cc_auth_token key is added at the top level. The URL is the same memberservice_regist resource
 * used by MemberServiceRegistRequestBean, so only the body differs.
 * MemberServiceModifyRequestBeanNew also uses CreditInfoNew as its credit type. Each hinted getter
 * is serialized, and every field is final.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import java.io.Serializable;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import registration2.RegistrationForm;

import net.arnx.jsonic.JSONHint;

public class MemberServiceRegistRequestBeanNew extends ApiRequest {

    public MemberServiceRegistRequestBeanNew(Context context, String cifarubeKey, String appPrivKey, RegistrationForm memberInfo,
                                             boolean isCreditSettings, CreditInfoNew creditInfo, String ccAuthToken) {
        super(context, cifarubeKey, appPrivKey);
        setUrl(context.getString(R.string.memberservice_regist));
        this.memberInfo = memberInfo;
        this.isCreditSetting = isCreditSettings;
        this.creditInfo = creditInfo;
        this.ccAuthToken = ccAuthToken;
    }

    private final boolean isCreditSetting;

    private final CreditInfoNew creditInfo;

    private final RegistrationForm memberInfo;

    private final String ccAuthToken;

    @JSONHint(name="member_info")
    public RegistrationForm getMemberInfo() {
        return memberInfo;
    }

    @JSONHint(name="is_credit_setting")
    public boolean isCreditSetting() {
        return isCreditSetting;
    }

    @JSONHint(name="credit_info")
    public CreditInfoNew getCreditInfo() {
        return creditInfo;
    }

    @JSONHint(name="cc_auth_token")
    public String getCreditCardAuthToken() {
        return ccAuthToken;
    }

    /**
     * The expiry keys credit_period_year and credit_period_month match those of the older
     * CreditInfo. The credit_no key is replaced by card_token, brand_code, last_four_digits and
     * iin. The class is Serializable with String fields only.
     */
    public static class CreditInfoNew implements Serializable {

        /**
         * This constructor takes the expiry year before the month, the reverse of CreditInfo,
         * which takes month first. Both are Strings, so swapped arguments at a call site compile
         * and are sent under the wrong keys. The token and the card details are stored unchecked.
         */
        public CreditInfoNew(String cardToken, String brandCode, String expirationYear, String expirationMonth,
                             String lastFourDigits, String iin) {
            this.cardToken = cardToken;
            this.brandCode = brandCode;
            this.expirationYear = expirationYear;
            this.expirationMonth = expirationMonth;
            this.lastFourDigits = lastFourDigits;
            this.iin = iin;
        }

        private final String cardToken;
        private final String brandCode;
        private final String expirationYear;
        private final String expirationMonth;
        private final String lastFourDigits;
        private final String iin;

        @JSONHint(name="card_token")
        public String getCardToken() {
            return cardToken;
        }

        @JSONHint(name="credit_period_year")
        public String getExpirationYear() {
            return expirationYear;
        }

        @JSONHint(name="credit_period_month")
        public String getExpirationMonth() {
            return expirationMonth;
        }

        @JSONHint(name = "brand_code")
        public String getBrandCode() {
            return brandCode;
        }

        @JSONHint(name = "last_four_digits")
        public String getLastFourDigits() {
            return lastFourDigits;
        }

        @JSONHint(name = "iin")
        public String getIin() { return iin; }
    }
}
