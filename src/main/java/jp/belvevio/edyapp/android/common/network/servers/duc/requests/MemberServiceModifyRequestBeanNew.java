/*
 * Builds the same modify request as MemberServiceModifyRequestBean, but with the newer credit
 * shape. credit_info holds a CreditInfoNew, which carries a card token, brand code, expiry, last
 * four digits and iin instead of a card number. A cc_auth_token key is sent next to auth_token.
 * The URL comes from the same memberservice_modify resource, so both beans reach one endpoint and
 * differ only in their body. All fields are final and are stored without checks.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import registration2.RegistrationForm;

import net.arnx.jsonic.JSONHint;

public class MemberServiceModifyRequestBeanNew extends ApiRequest {

    public MemberServiceModifyRequestBeanNew(Context context, String cifarubeKey, String appPrivkey, boolean isMemberSettings,
                                             RegistrationForm memberInfo, boolean isCreditSettings, MemberServiceRegistRequestBeanNew.CreditInfoNew creditInfo,
                                             String authToken, String ccAuthToken) {
        super(context, cifarubeKey, appPrivkey);
        setUrl(context.getString(R.string.memberservice_modify));
        this.isMemberSetting = isMemberSettings;
        this.memberInfo = memberInfo;
        this.isCreditSetting = isCreditSettings;
        this.creditInfo = creditInfo;
        this.authToken = authToken;
        // ccAuthToken is kept apart from authToken, and the two are written under different keys,
        // auth_token and cc_auth_token.
        this.ccAuthToken = ccAuthToken;
    }

    private final boolean isMemberSetting;

    private final boolean isCreditSetting;

    private final MemberServiceRegistRequestBeanNew.CreditInfoNew creditInfo;
    private final String authToken;
    private final String ccAuthToken;

    private final RegistrationForm memberInfo;


    @JSONHint(name="is_member_setting")
    public boolean isMemberSetting() {
        return isMemberSetting;
    }

    @JSONHint(name="member_info")
    public RegistrationForm getMemberInfo() {
        return memberInfo;
    }

    @JSONHint(name="is_credit_setting")
    public boolean isCreditSetting() {
        return isCreditSetting;
    }

    @JSONHint(name="credit_info")
    public MemberServiceRegistRequestBeanNew.CreditInfoNew getCreditInfo() {
        return creditInfo;
    }

    @JSONHint(name="auth_token")
    public String getAuthToken() {
        return authToken;
    }

    /**
     * The getter name differs from both the field name and the key, so the hint alone sets the
     * JSON key, and renaming the method leaves the sent key unchanged.
     */
    @JSONHint(name="cc_auth_token")
    public String getCreditCardAuthToken() {
        return ccAuthToken;
    }
}
