package service;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeAuthUuCardRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import payment.model.ChargeSetting;

/**
 * The member-card requests of the older charge-setting screens (ChargeConfigInfoConfirmNew), which send
 * the member's sign-in token (raeAccessToken, the ID token of the member-ID sign-in) instead of the
 * session tokens the other charge-setting screens send through BankChargeRequester. The card is named by
 * edyNo and its IDm.
 */
public final class CardServices {

    private CardServices() {
    }

    /**
     * The member card's security-code check: the CVV token the card-token service gave for the code, for
     * the card (a card of the member's token list); the request keeps the member's token for the set-up
     * that follows.
     */
    @SuppressWarnings("unchecked")
    public static void verifyCvv(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
            String raeAccessToken, String cvvToken, ChargeGetCardTokenListResultBean.UucCardInfo card) {
        ChargeAuthUuCardRequestBeanNew bean = new ChargeAuthUuCardRequestBeanNew(context, idm, edyNo);
        bean.setRaeAccessToken(raeAccessToken);
        bean.setCvvToken(cvvToken);
        bean.setCardInfo(card);
        new ApiAsyncTask<>(context, bean, new ApiTransformer<ChargeAuthUuCardRequestBeanNew, ChargeAuthUuCardResultBean>(),
                new ChargeAuthUuCardResultBean(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Sets the member's card (a card of the token list) as the card's charge method for the member the
     * token signs in; paymentWayId "" for none. Password-less information is kept.
     */
    @SuppressWarnings("unchecked")
    public static void authorizeUuCard(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
            String raeAccessToken, ChargeGetCardTokenListResultBean.UucCardInfo card, String paymentWayId) {
        ChargeSetChargeMethodRequestBeanNew bean = new ChargeSetChargeMethodRequestBeanNew(context, idm, edyNo,
                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, false);
        bean.setRaeAccessToken(raeAccessToken);
        bean.setCardInfo(card);
        bean.setPaymentWayId(paymentWayId);
        new ApiAsyncTask<>(context, bean, new ApiTransformer<ChargeSetChargeMethodRequestBeanNew, ChargeSetChargeMethodResultBean>(),
                new ChargeSetChargeMethodResultBean(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
