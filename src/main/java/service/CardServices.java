package service;

import android.content.Context;

import app.edy.request.BankChargeRequester;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import payment.model.ChargeSetting;

/**
 * The member-card requests of the older charge-setting screens (ChargeConfigInfoConfirmNew), which send
 * the member's sign-in token (raeAccessToken, the ID token of the member-ID sign-in) instead of the
 * session tokens the other charge-setting screens send; both go through BankChargeRequester's requests with
 * that token. The card is named by edyNo and its IDm.
 */
public final class CardServices {

    private CardServices() {
    }

    /**
     * The member card's security-code check: the CVV token the card-token service gave for the code, for
     * the card (a card of the member's token list); the request keeps the member's token for the set-up
     * that follows.
     */
    public static void verifyCvv(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
            String raeAccessToken, String cvvToken, ChargeGetCardTokenListResultBean.UucCardInfo card) {
        BankChargeRequester.authUuCardWithRaeToken(context, callback, edyNo, idm, raeAccessToken, cvvToken, card);
    }

    /**
     * Sets the member's card (a card of the token list) as the card's charge method for the member the
     * token signs in; paymentWayId "" for none. Password-less information is kept.
     */
    public static void authorizeUuCard(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
            String raeAccessToken, ChargeGetCardTokenListResultBean.UucCardInfo card, String paymentWayId) {
        BankChargeRequester.setChargeMethodWithRaeToken(context, callback, edyNo, idm,
                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, null, raeAccessToken, card, paymentWayId);
    }
}
