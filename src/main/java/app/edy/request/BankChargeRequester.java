package app.edy.request;

import android.content.Context;

import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeAuthUuCardRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeDeleteChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeDeleteChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetCardTokenListRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import payment.model.ChargeSetting;

/**
 * Static launcher of the charge-method requests to the server.
 */
public final class BankChargeRequester {

    private BankChargeRequester() {
    }

    /** Same as requestChargeMethod (the name some screens call it by). */
    public static void getChargeMethod(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
            ChargeSetting chargeMethodType, String idToken, String raCookie) {
        requestChargeMethod(context, callback, edyNo, idm, chargeMethodType, idToken, raCookie);
    }

    /** The charge-method request for all the charge information of the card. */
    public static void getChargeMethod(Context context, String edyNo, String idm, String idToken, String raCookie,
            ApiAsyncTaskCallbacks callback) {
        requestChargeMethod(context, callback, edyNo, idm, ChargeSetting.ALL_CHARGE_INFO, idToken, raCookie);
    }

    /**
     * Asks the server for the member's cards that can charge the card (edyNo, idm): idToken and
     * raCookie of the signed-in member, cardFilterType the kind of cards listed ("0": all).
     */
    public static void requestCardTokenList(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
            String idToken, String raCookie, String cardFilterType) {
        ChargeGetCardTokenListRequestBean request = new ChargeGetCardTokenListRequestBean(context, idm, edyNo);
        request.setIdToken(idToken);
        request.setRaCookie(raCookie);
        request.setCardFilterType(cardFilterType);
        ApiAsyncTask<ChargeGetCardTokenListRequestBean, ChargeGetCardTokenListResultBean> task = new ApiAsyncTask<>(context,
                request,
                new ApiTransformer<ChargeGetCardTokenListRequestBean, ChargeGetCardTokenListResultBean>(),
                new ChargeGetCardTokenListResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Confirms the member's card (a card of the token list) with its security code, sent only as the
     * CVV token the card-token service gave for it; the chip or card is named by idm and edyNo.
     */
    @SuppressWarnings("unchecked")
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String idm, String edyNo, String cvv,
            String cvvToken, ChargeGetCardTokenListResultBean.UucCardInfo cardInfo) {
        ChargeAuthUuCardRequestBeanNew bean = new ChargeAuthUuCardRequestBeanNew(context, idm, edyNo);
        bean.setCardInfo(cardInfo);
        bean.setCvvToken(cvvToken);
        new ApiAsyncTask<>(context, bean, new ApiTransformer<ChargeAuthUuCardRequestBeanNew, ChargeAuthUuCardResultBean>(),
                new ChargeAuthUuCardResultBean(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Clears the charge method of the card (edyNo, idm) on the server and deletes its
     * password-less information, as when the card leaves the phone. A null callback ignores the
     * outcome.
     */
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm) {
        ApiAsyncTask<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> task = new ApiAsyncTask<>(context,
                new ChargeSetChargeMethodRequestBean(context, idm, edyNo, ChargeSetting.NO_CHARGE_SETTING, true),
                new ApiTransformer<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>(),
                new ChargeSetChargeMethodResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks which charge methods the card (edyNo, idm) has on the server, restricted by setting
     * (e.g. ALL_CHARGE_INFO). idToken and raCookie are the signed-in member's, or null.
     */
    public static void requestChargeMethod(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
                                           ChargeSetting setting, String idToken, String raCookie) {
        ApiAsyncTask<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean> task = new ApiAsyncTask<>(context,
                new ChargeGetChargeMethodRequestBean(context, idm, edyNo, setting, idToken, raCookie),
                new ApiTransformer<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>(),
                new ChargeGetChargeMethodResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The charge-information request under the name the charge-setting screens call it by: the card
     * (edyNo, idm), which information (setting, e.g. CURRENT_CHARGE_INFO) and the signed-in member's
     * idToken and raCookie.
     */
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
                               ChargeSetting setting, String idToken, String raCookie) {
        requestChargeMethod(context, callback, edyNo, idm, setting, idToken, raCookie);
    }

    /** The card token list request under the name the card token launcher calls it by. */
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
                               String idToken, String raCookie, String cardFilterType) {
        requestCardTokenList(context, callback, edyNo, idm, idToken, raCookie, cardFilterType);
    }

    /**
     * Sets the charge method of the card (edyNo, idm) on the server: the signed-in member's idToken
     * and exchangeToken, the member's card it charges from (cardInfo, null for none) and the bank
     * payment way (paymentWayId, "" for none). Password-less information is kept.
     */
    public static void setChargeMethod(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
            ChargeSetting chargeSetting, String idToken, String exchangeToken,
            ChargeGetCardTokenListResultBean.UucCardInfo cardInfo, String paymentWayId) {
        ChargeSetChargeMethodRequestBean bean = new ChargeSetChargeMethodRequestBean(context, idm, edyNo, chargeSetting, false);
        bean.setIdToken(idToken);
        bean.setExchangeToken(exchangeToken);
        bean.setCardInfo(cardInfo);
        bean.setPaymentWayId(paymentWayId);
        ApiAsyncTask<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> task = new ApiAsyncTask<>(context,
                bean,
                new ApiTransformer<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>(),
                new ChargeSetChargeMethodResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The first authorization of the member's card (its security code, as the cvv token) for the member who
     * signed in with member ID and password (the older member-ID setting): the access token of that sign-in
     * goes with it (raeAccessToken), for the charge-method setting that follows.
     */
    public static void authUuCardWithRaeToken(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
            String raeAccessToken, String cvvToken, ChargeGetCardTokenListResultBean.UucCardInfo cardInfo) {
        ChargeAuthUuCardRequestBeanNew bean = new ChargeAuthUuCardRequestBeanNew(context, idm, edyNo);
        bean.setRaeAccessToken(raeAccessToken);
        bean.setCardInfo(cardInfo);
        bean.setCvvToken(cvvToken);
        new ApiAsyncTask<>(context, bean, new ApiTransformer<ChargeAuthUuCardRequestBeanNew, ChargeAuthUuCardResultBean>(),
                new ChargeAuthUuCardResultBean(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Sets the charge method of the card (edyNo, idm) for the member who signed in with member ID and
     * password (the older member-ID setting): the member (rakutenId) and the access token of that sign-in
     * (raeAccessToken), the member's card it charges from (cardInfo, null for the member's card set up
     * before) and the bank payment way (paymentWayId, null for none). Password-less information is kept.
     */
    public static void setChargeMethodWithRaeToken(Context context, ApiAsyncTaskCallbacks callback, String edyNo,
            String idm, ChargeSetting chargeSetting, String rakutenId, String raeAccessToken,
            ChargeGetCardTokenListResultBean.UucCardInfo cardInfo, String paymentWayId) {
        ChargeSetChargeMethodRequestBeanNew bean = new ChargeSetChargeMethodRequestBeanNew(context, idm, edyNo,
                chargeSetting, false);
        bean.setRakutenId(rakutenId);
        bean.setRaeAccessToken(raeAccessToken);
        bean.setCardInfo(cardInfo);
        bean.setPaymentWayId(paymentWayId);
        new ApiAsyncTask<>(context, bean,
                new ApiTransformer<ChargeSetChargeMethodRequestBeanNew, ChargeSetChargeMethodResultBean>(),
                new ChargeSetChargeMethodResultBean(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Deletes the charge method set for the card (edyNo, idm) on the server; the outcome arrives
     * through the callbacks.
     */
    public static void deleteChargeMethod(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm) {
        ChargeDeleteChargeMethodRequestBean request = new ChargeDeleteChargeMethodRequestBean(context, idm, edyNo);
        ApiAsyncTask<ChargeDeleteChargeMethodRequestBean, ChargeDeleteChargeMethodResultBean> task = new ApiAsyncTask<>(
                context,
                request,
                new ApiTransformer<ChargeDeleteChargeMethodRequestBean, ChargeDeleteChargeMethodResultBean>(),
                new ChargeDeleteChargeMethodResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
