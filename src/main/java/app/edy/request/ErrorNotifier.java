package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/**
 * Asks the server whether the card has a charge left unfinished, before a new charge starts. The
 * result arrives through the callbacks.
 */
public final class ErrorNotifier {

    public static void checkTransaction(Context context,
                                        ApiAsyncTaskCallbacks<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean> callback,
                                        String edyNo,
                                        String idm) {
        ApiAsyncTask<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean> task = new ApiAsyncTask<>(context,
                new EdyTransactionCheckRequestBean(context, edyNo, idm),
                new ApiTransformer<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean>(),
                new EdyTransactionCheckResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Name the bank charge uses for {@link #checkTransaction}. */
    @SuppressWarnings("unchecked")
    public static void send(Context context,
                            ApiAsyncTaskCallbacks callback,
                            String edyNo,
                            String idm) {
        checkTransaction(context, callback, edyNo, idm);
    }

    /** Name the member-ID charge uses for {@link #checkTransaction}. */
    public static void notify(Context context,
                              ApiAsyncTaskCallbacks<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean> callback,
                              String edyNo,
                              String idm) {
        checkTransaction(context, callback, edyNo, idm);
    }
}
