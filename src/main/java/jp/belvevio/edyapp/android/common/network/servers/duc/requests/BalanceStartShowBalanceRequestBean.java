package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * 残高受取開始: asks the server to start moving the balance held online onto the card (or the
 * phone's chip). The card is named by the header (idm, Edy number, platform "Android" for the chip
 * or "AndNFC" for a card over NFC); the reply carries the FSS URL and session the reader then uses.
 */
public class BalanceStartShowBalanceRequestBean extends ApiRequest {

    public BalanceStartShowBalanceRequestBean(Context context, String idm, String edyNo, String platform) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_balance_start_show_balance));
    }
}
