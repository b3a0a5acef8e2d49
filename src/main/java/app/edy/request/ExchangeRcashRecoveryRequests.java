/*
 * Starts one asynchronous recovery call, built from a request bean holding cardType and userId, an
 * ApiTransformer and an empty result bean, and runs it on the thread pool executor.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ExchangeRcashRcashRecoveryRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ExchangeRcashRcashRecoveryResultBean;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView;

public final class ExchangeRcashRecoveryRequests {

    public static void recoverRcash(Context context,
                                    EdyToCashChargeCustomWebView.CashChargeCallback callbacks,
                                    String userId,
                                    String cardType) {
        // The callback is the web view's CashChargeCallback, so results go to that view's handler
        // rather than to a generic ApiAsyncTaskCallbacks; the bean takes cardType before userId,
        // the reverse of the parameter order.
        ApiAsyncTask<ExchangeRcashRcashRecoveryRequestBean, ExchangeRcashRcashRecoveryResultBean> task = new ApiAsyncTask<>(context,
                new ExchangeRcashRcashRecoveryRequestBean(context, cardType, userId),
                new ApiTransformer<ExchangeRcashRcashRecoveryRequestBean, ExchangeRcashRcashRecoveryResultBean>(),
                new ExchangeRcashRcashRecoveryResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
