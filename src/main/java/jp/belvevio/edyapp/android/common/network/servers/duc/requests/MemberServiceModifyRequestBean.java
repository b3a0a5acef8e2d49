/*
 * Builds the body of the member-service modify request. The constructor stores the caller's values
 * and sets the URL from the memberservice_modify string resource. JSONIC then writes each
 * annotated getter under its hinted key. The two flags are sent as separate keys next to
 * member_info and credit_info. The constructor stores each pair as given and does not check that a
 * true flag comes with a non-null object. All fields are final, so one instance describes one
 * fixed request.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import registration2.RegistrationForm;

import net.arnx.jsonic.JSONHint;

public class MemberServiceModifyRequestBean extends ApiRequest {

    public MemberServiceModifyRequestBean(Context context, String cifarubeKey, String appPrivkey, boolean isMemberSettings,
                                          RegistrationForm memberInfo, boolean isCreditSettings, MemberServiceRegistRequestBean.CreditInfo creditInfo, String authToken) {
        // Java requires the base constructor to run first, so setUrl and the field assignments can
        // only follow it.
        super(context, cifarubeKey, appPrivkey);
        setUrl(context.getString(R.string.memberservice_modify));
        this.isMemberSetting = isMemberSettings;
        this.memberInfo = memberInfo;
        this.isCreditSetting = isCreditSettings;
        this.creditInfo = creditInfo;
        this.authToken = authToken;
    }

    private final boolean isMemberSetting;

    private final boolean isCreditSetting;

    private final MemberServiceRegistRequestBean.CreditInfo creditInfo;
    private final String authToken;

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
    public MemberServiceRegistRequestBean.CreditInfo getCreditInfo() {
        return creditInfo;
    }

    @JSONHint(name="auth_token")
    public String getAuthToken() {
        return authToken;
    }
}
