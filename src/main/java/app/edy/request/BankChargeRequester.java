package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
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

    /**
     * Clears the charge method of the card (edyNo, idm) on the server and deletes its
     * password-less information, as when the card leaves the phone. A null callback ignores the
     * outcome.
     */
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm) {
        ApiAsyncTask<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> task = new ApiAsyncTask<>(context,
                new ChargeSetChargeMethodRequestBean(context, edyNo, idm, ChargeSetting.NO_CHARGE_SETTING, true),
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
}
