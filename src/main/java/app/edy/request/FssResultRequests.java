/*
 * Fetches an FSS result for a card in two ways. fetchFssResult starts an ApiAsyncTask on the
 * thread pool and reports through callbacks. fetchFssResultSync runs an ApiRequestExecutor on the
 * calling thread and returns the result bean directly.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import edy.net.request.ApiRequestExecutor;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.FssGetFssResultRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class FssResultRequests {

    public static void fetchFssResult(Context context,
                                      String idm,
                                      String cardType,
                                      String executeCode,
                                      ApiAsyncTaskCallbacks callbacks) {
        // Passes the fixed literal "Android" between idm and executeCode; only the card, idm and
        // executeCode vary per call.
        ApiAsyncTask<FssGetFssResultRequestBean, FssGetFssResultResultBean> task = new ApiAsyncTask<>(context,
                new FssGetFssResultRequestBean(context, cardType, idm, "Android", executeCode),
                new ApiTransformer<FssGetFssResultRequestBean, FssGetFssResultResultBean>(),
                new FssGetFssResultResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The caller waits until execute returns and gets the result bean back, with no callbacks
     * involved.
     */
    public static FssGetFssResultResultBean fetchFssResultSync(Context context,
                                                               String idm,
                                                               String cardType,
                                                               String executeCode) {
        ApiRequestExecutor<FssGetFssResultRequestBean, FssGetFssResultResultBean> task =
                new ApiRequestExecutor<>();
        // Sends "AndNFC" in the slot where fetchFssResult sends "Android", so the two methods do
        // not build identical requests.
        return task.execute(context,
                new FssGetFssResultRequestBean(context, cardType, idm, "AndNFC", executeCode),
                new ApiTransformer<FssGetFssResultRequestBean, FssGetFssResultResultBean>(),
                new FssGetFssResultResultBean());
    }

}
