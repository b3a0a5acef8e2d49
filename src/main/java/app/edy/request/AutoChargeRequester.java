package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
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
        AutoChargeSetRequestBean request = new AutoChargeSetRequestBean(context, edyNo, idm, chargeSetting,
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
}
