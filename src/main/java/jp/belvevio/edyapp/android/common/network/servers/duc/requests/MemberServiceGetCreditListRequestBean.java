package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;
import net.arnx.jsonic.JSONHint;

/**
 * Asks for the accepted credit-card number prefixes (BIN codes). last_update_datetime is the time of
 * the list the app holds ("" for none); the service sends the list again only when it changed since.
 */
public class MemberServiceGetCreditListRequestBean extends ApiRequest {

    private final String lastUpdateDatetime;

    public MemberServiceGetCreditListRequestBean(Context context, String idm, String edyNo, String lastUpdateDatetime) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_get_credit_list));
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    @JSONHint(name = "last_update_datetime")
    public String getLastUpdateDatetime() {
        return lastUpdateDatetime;
    }
}
