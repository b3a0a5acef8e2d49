/*
 * Request bean that holds one Edy number; the constructor reads the endpoint URL from a string
 * resource and stores the number, which the only getter returns.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import edy.net.request.ApiRequest;

public class AutoChargeDeleteRequestBean extends ApiRequest {
    private final String edyno;

    public AutoChargeDeleteRequestBean(Context context, String edyno) {
        setUrl(context.getString(2131756345));
        this.edyno = edyno;
    }

    public String getEdyNo() {
        return edyno;
    }
}
