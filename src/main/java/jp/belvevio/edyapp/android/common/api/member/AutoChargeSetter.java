/*
 * Sends one auto-charge setting request for the card and reports the outcome to the caller's
 * callback. The request bean carries the card, charge method and amounts, plus three credentials
 * set on it afterwards, and runs as a NetworkRequest task.
 */
package jp.belvevio.edyapp.android.common.api.member;

import android.content.Context;
import android.os.AsyncTask;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequest;
import payment.model.ChargeSetting;

/**
 * Turns auto-charge on for the Edy card (idm, edyNo) from the given charge method: charge amount
 * when the balance falls under the threshold, at most dailyLimit a day.
 */
public final class AutoChargeSetter {

    private AutoChargeSetter() {
    }

    public static void send(Context context, NetworkRequest.NetworkRequestCallback callback, String idm, String edyNo,
                            ChargeSetting setting, int threshold, int chargeAmount, int dailyLimit, String authToken,
                            String idToken, String raCookie, int requestId) {
        AutoChargeSetRequestBean request = new AutoChargeSetRequestBean(context, idm, edyNo, setting, threshold,
                chargeAmount, dailyLimit);
        // The credentials are set on the bean before the task is built from it.
        request.setAuthToken(authToken);
        request.setIdToken(idToken);
        request.setRaCookie(raCookie);
        // The task is built from the request bean, an ApiTransformer for these types, a new result
        // bean and the caller's callback.
        NetworkRequest<AutoChargeSetRequestBean, AutoChargeSetResultBean> task = new NetworkRequest<>(context, request, new ApiTransformer<AutoChargeSetRequestBean, AutoChargeSetResultBean>(),
                new AutoChargeSetResultBean(), callback);
        // THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of queuing
        // it behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
