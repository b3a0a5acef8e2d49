package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * チャージ設定削除: deletes the charge method set for the card of the header (IDm, card number).
 */
public class ChargeDeleteChargeMethodRequestBean extends ApiRequest {

    public ChargeDeleteChargeMethodRequestBean(Context context, String idm, String edyNo) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_charge_delete_charge_method));
    }
}
