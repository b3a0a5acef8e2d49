package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import payment.model.ChargeSetting;

/**
 * Sends the auto-charge setting (threshold, amount, daily limit and charge method) of one card to
 * the server. The result arrives through the callbacks.
 */
public final class AutoChargeRequester {

    public static void setAutoCharge(Context context,
                                     ApiAsyncTaskCallbacks<AutoChargeSetRequestBean, AutoChargeSetResultBean> callback,
                                     String edyNo,
                                     String idm,
                                     ChargeSetting chargeSetting,
                                     int threshold,
                                     int chargeAmount,
                                     int dailyLimit,
                                     String authToken,
                                     String idToken,
                                     String exchangeToken,
                                     String raCookie) {
        // the bean takes the IDm before the card number, as ApiRequest does
        AutoChargeSetRequestBean request = new AutoChargeSetRequestBean(context, idm, edyNo, chargeSetting,
                threshold, chargeAmount, dailyLimit);
        request.setAuthToken(authToken);
        request.setIdToken(idToken);
        request.setExchangeToken(exchangeToken);
        request.setRaCookie(raCookie);
        ApiAsyncTask<AutoChargeSetRequestBean, AutoChargeSetResultBean> task = new ApiAsyncTask<>(context,
                request,
                new ApiTransformer<AutoChargeSetRequestBean, AutoChargeSetResultBean>(),
                new AutoChargeSetResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Auto-charge set for the member who signed in with member ID and password (the older member-ID
     * setting): the access token of that sign-in (raeAccessToken) with its refresh token and lifetime in
     * seconds (expiresIn) stand for the member; authToken is a 3-D Secure result ("" for none).
     */
    public static void setAutoChargeWithRaeToken(Context context, ApiAsyncTaskCallbacks callback, String edyNo,
            String idm, ChargeSetting chargeSetting, int threshold, int chargeAmount, int dailyLimit,
            String authToken, String raeAccessToken, String raeRefreshToken, long expiresIn) {
        AutoChargeSetRequestBeanNew request = new AutoChargeSetRequestBeanNew(context, idm, edyNo, chargeSetting,
                threshold, chargeAmount, dailyLimit);
        request.setAuthToken(authToken);
        request.setRaeAccessToken(raeAccessToken);
        request.setRaeRefreshToken(raeRefreshToken);
        request.setExpiresIn(expiresIn);
        new ApiAsyncTask<>(context, request,
                new ApiTransformer<AutoChargeSetRequestBeanNew, AutoChargeSetResultBean>(),
                new AutoChargeSetResultBean(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Auto-charge from a bank account: the account (bankName, paymentWayId) is the one the card
     * already has as its bank charge method (set before with ChargeSetChargeMethodRequestBean and
     * its payment way id), so the server knows it and the request names only the bank charge
     * method; no member sign-in is sent with it.
     */
    public static void setAutoCharge(Context context,
                                     ApiAsyncTaskCallbacks<AutoChargeSetRequestBean, AutoChargeSetResultBean> callback,
                                     String edyNo,
                                     String idm,
                                     int threshold,
                                     int chargeAmount,
                                     int dailyLimit,
                                     String bankName,
                                     String paymentWayId) {
        setAutoCharge(context, callback, edyNo, idm, ChargeSetting.BANK_CHARGE, threshold, chargeAmount, dailyLimit,
                null, null, null, null);
    }
}
