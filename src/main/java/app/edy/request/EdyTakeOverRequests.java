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
 * Requests of the balance migration's take-over of the auto-charge setting: the auto-charge the
 * old device had (threshold, amount, daily limit) is set again for the migrated card through the
 * partner bank. The result (an AutoChargeSetResultBean) arrives through the callbacks.
 */
public final class EdyTakeOverRequests {

    private EdyTakeOverRequests() {
    }

    /**
     * Sends the take-over for the card named by customerId (its IDm, the bank's customer number)
     * and memberId (its Edy number), authorised by cardToken and the sign-in cookie raCookie.
     */
    @SuppressWarnings("unchecked")
    public static void sendTakeOver(Context context, ApiAsyncTaskCallbacks callback, String customerId, String memberId,
            int threshold, int chargeAmount, int limitAmount, String cardToken, String raCookie) {
        AutoChargeSetRequestBean request = new AutoChargeSetRequestBean(context, customerId, memberId,
                ChargeSetting.BANK_CHARGE, threshold, chargeAmount, limitAmount);
        request.setAuthToken(cardToken);
        request.setRaCookie(raCookie);
        new ApiAsyncTask<>(context, request, new ApiTransformer<AutoChargeSetRequestBean, AutoChargeSetResultBean>(),
                new AutoChargeSetResultBean(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
