package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * カード情報画面更新: what the card's tile shows beside the chip balance (waiting gifts, point
 * programme, charge and auto-charge settings). Everything the server needs is in the common
 * header.
 */
public class EdyCardInformationRefreshScreenRequestBean extends ApiRequest {
    public EdyCardInformationRefreshScreenRequestBean(Context context, String idm, String edyNo) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_card_information_refresh_screen));
    }
}
