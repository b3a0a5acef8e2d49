/*
 * Request for an online auth call that adds only ra_cookie to what the ApiRequest base holds. The
 * URL is fixed from a string resource when the bean is built.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class EdyOnlineAuthRequestBean extends ApiRequest {
    private final String raCookie;

    public EdyOnlineAuthRequestBean(Context context, String transactionId, String certificate, String raCookie) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756348));
        this.raCookie = raCookie;
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() {
        return raCookie;
    }
}
