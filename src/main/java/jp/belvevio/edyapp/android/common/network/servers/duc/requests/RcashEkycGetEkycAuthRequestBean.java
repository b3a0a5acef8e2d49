/*
 * Requests eKYC authorization at the rcash_ekyc_getekycauth URL. It sends an id token and two
 * flags, and it sets its own timeout from EKYC_TIMEOUT in place of the base value.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class RcashEkycGetEkycAuthRequestBean extends ApiRequest {

    public RcashEkycGetEkycAuthRequestBean(Context context,
                                           String cifarubeKey, String appPrivKey, String idToken,
                                           Boolean isAcExecuted, Boolean needCheckPersonal) {
        super(context, cifarubeKey, appPrivKey);
        setUrl(context.getString(R.string.rcash_ekyc_getekycauth));
        // This timeout applies to this instance only. A static constant may be read in the
        // constructor even though it is declared further down.
        setTimeout(EKYC_TIMEOUT);
        this.idToken = idToken;
        this.acExecuteFlg = isAcExecuted;
        this.needCheckPersonalFlg = needCheckPersonal;
    }

    private final String idToken;
    /**
     * The flags are boxed Boolean rather than boolean, so callers can pass null as well as true or
     * false. The getters return whatever was stored.
     */
    private final Boolean acExecuteFlg;
    private final Boolean needCheckPersonalFlg;


    private static final int EKYC_TIMEOUT = 40;

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    @JSONHint(name = "ac_execute_flg")
    public Boolean getAcExecuteFlg() {
        return acExecuteFlg;
    }

    @JSONHint(name = "need_check_personal_flg")
    public Boolean getNeedCheckPersonalFlg() {
        return needCheckPersonalFlg;
    }
}
