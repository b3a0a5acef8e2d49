/*
 * Request for an online link call. It sends the ra_cookie value under a hinted key, and its URL is
 * set from a string resource in the constructor.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class EdyOnlineLinkRequestBean extends ApiRequest {
    private final String raCookie;

    public EdyOnlineLinkRequestBean(Context context, String transactionId, String certificate, String raCookie) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756368));
        this.raCookie = raCookie;
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }
}
