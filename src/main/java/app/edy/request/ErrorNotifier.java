package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.BalanceStartShowBalanceRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.BalanceStartShowBalanceResultBean;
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
                new EdyTransactionCheckRequestBean(context, idm, edyNo),
                new ApiTransformer<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean>(),
                new EdyTransactionCheckResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The name the charge web pages call the same check under: asks whether a charge of the card
     * was left unfinished before the page's charge goes on.
     */
    public static void notifyError(Context context,
                                   ApiAsyncTaskCallbacks<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean> callback,
                                   String edyNo,
                                   String idm) {
        checkTransaction(context, callback, edyNo, idm);
    }

    /**
     * Starts receiving the balance held online onto a card read over NFC (platform "AndNFC"): the
     * reply (FSS URL and session) arrives through the callbacks.
     */
    public static void startEdyRequest(Context context,
                                       ApiAsyncTaskCallbacks callback,
                                       String idm,
                                       String edyNo,
                                       String platform) {
        sendRequest(context, callback, idm, edyNo, platform);
    }

    /** Starts receiving the balance held online onto the chip or card named by idm and edyNo (platform "Android" or "AndNFC"). */
    @SuppressWarnings("unchecked")
    public static void sendRequest(Context context,
                                   ApiAsyncTaskCallbacks callback,
                                   String idm,
                                   String edyNo,
                                   String platform) {
        ApiAsyncTask<BalanceStartShowBalanceRequestBean, BalanceStartShowBalanceResultBean> task = new ApiAsyncTask<>(context,
                new BalanceStartShowBalanceRequestBean(context, idm, edyNo, platform),
                new ApiTransformer<BalanceStartShowBalanceRequestBean, BalanceStartShowBalanceResultBean>(),
                new BalanceStartShowBalanceResultBean(),
                (ApiAsyncTaskCallbacks<BalanceStartShowBalanceRequestBean, BalanceStartShowBalanceResultBean>) callback);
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
