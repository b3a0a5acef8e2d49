package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * Edyウェブ連携解除: removes the link between the card and the online account. Everything the
 * server needs is in the common header.
 */
public class EdyOnlineUnlinkRequestBean extends ApiRequest {
    public EdyOnlineUnlinkRequestBean(Context context, String idm, String edyNo) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_edy_online_unlink));
    }
}
