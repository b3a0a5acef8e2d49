package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import duc.AutoChargeDeleteApi;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeDeleteRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeDeleteResultBean;

/**
 * Static launcher of the card's charge requests to the server.
 */
public final class EdyChargeRequester {

    private EdyChargeRequester() {
    }

    /**
     * Deletes the auto-charge setting of the card edyNo on the server (a card removed from the
     * phone keeps no auto charge). A null callback ignores the outcome.
     */
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String edyNo) {
        ApiAsyncTask<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean> task = new ApiAsyncTask<>(context,
                new AutoChargeDeleteRequestBean(context, edyNo),
                new AutoChargeDeleteApi<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>(),
                new AutoChargeDeleteResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
