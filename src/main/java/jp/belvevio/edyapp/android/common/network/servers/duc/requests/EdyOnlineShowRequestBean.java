/*
 * Request for an online show call that sends only ra_cookie besides the base values; the URL is
 * set from a string resource.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class EdyOnlineShowRequestBean extends ApiRequest {
    private final String raCookie;

    public EdyOnlineShowRequestBean(Context context,
                                    String transactionId,
                                    String certificate, String raCookie) {
        super(context, transactionId, certificate);
        // Storing raCookie before setUrl has no effect on the result, because the two assignments
        // do not depend on each other.
        this.raCookie = raCookie;
        this.setUrl(context.getString(2131756359));
    }

    @JSONHint(name = "ra_cookie")
    public String getRaCookie() { return raCookie; }
}
