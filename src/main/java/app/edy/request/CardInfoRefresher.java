/*
 * Builds a card-information refresh request for one card and hands it to an ApiAsyncTask, together
 * with an ApiTransformer and an empty result bean for the reply. The call returns at once, and the
 * caller learns the outcome later through the callbacks it passed.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyCardInformationRefreshScreenRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyCardInformationRefreshScreenResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/**
 * Asks the server for the card's current information (auto-charge threshold, amount and limit).
 * The result arrives through the callbacks.
 */
public final class CardInfoRefresher {

    /**
     * The method returns as soon as the task is queued, so the card information is not yet
     * available when it returns. Each call starts its own task and sends its own request.
     */
    public static void refresh(Context context,
                               ApiAsyncTaskCallbacks<EdyCardInformationRefreshScreenRequestBean, EdyCardInformationRefreshScreenResultBean> callback,
                               String edyNo,
                               String idm) {
        // The bean takes idm before the Edy number.
        ApiAsyncTask<EdyCardInformationRefreshScreenRequestBean, EdyCardInformationRefreshScreenResultBean> task = new ApiAsyncTask<>(context,
                new EdyCardInformationRefreshScreenRequestBean(context, idm, edyNo),
                new ApiTransformer<EdyCardInformationRefreshScreenRequestBean, EdyCardInformationRefreshScreenResultBean>(),
                new EdyCardInformationRefreshScreenResultBean(),
                callback);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
