/*
 * Builds the card information request, choosing the platform label passed to ApiRequest from
 * isAndroid and taking the URL from a string resource.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * edy.カード情報取得
 *
 */
public class CardGetCardInfoRequestBean extends ApiRequest {
    /**
     * @param sessionId : セッションID
     * @param deviceId  : 端末固有ID
     */
    public CardGetCardInfoRequestBean(Context context, boolean isAndroid, String sessionId, String deviceId) {
        // When isAndroid is true the label is "Android"; otherwise it is "AndNFC".
        super(context, sessionId, deviceId, isAndroid? "Android" : "AndNFC");
        setUrl(context.getString(R.string.server_card_get_cardinfo));
    }
}
