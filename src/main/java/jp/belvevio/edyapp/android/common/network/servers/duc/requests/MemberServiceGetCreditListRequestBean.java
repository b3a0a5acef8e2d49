package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * The list of card-number prefixes (BIN codes) the service accepts for credit-card registration;
 * last_update_datetime is the time of the list the app holds ("" for none), so the service answers
 * whether its list is newer.
 */
public class MemberServiceGetCreditListRequestBean extends ApiRequest {
    private final String lastUpdateDatetime;

    public MemberServiceGetCreditListRequestBean(Context context, String idm, String edyNo, String lastUpdateDatetime) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_member_service_get_credit_list));
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    @JSONHint(name = "last_update_datetime")
    public String getLastUpdateDatetime() {
        return lastUpdateDatetime;
    }
}
