/*
 * Sends the caller's id token and a business name to the URL from the rae_getpointaccountinfo
 * resource. Both values are stored as given.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class RaeGetPointAccountInfoRequestBean extends ApiRequest {

    public RaeGetPointAccountInfoRequestBean(Context context,
                                       String cifarubeKey, String appPrivKey, String idToken, String bizName) {
        super(context, cifarubeKey, appPrivKey);
        setUrl(context.getString(R.string.rae_getpointaccountinfo));
        this.idToken = idToken;
        this.bizName = bizName;
    }

    private final String idToken;
    private final String bizName;

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    /**
     * The key is bizname, with no underscore, while the field is bizName. Without the hint the
     * written key would follow the getter name, so the hint is what makes the key match.
     */
    @JSONHint(name = "bizname")
    public String getBizName() {
        return bizName;
    }
}
