/*
 * Starts one asynchronous call, linkRakutenSp, which sends cardType, userId, deviceId and an
 * application version id in a request bean and reports through callbacks.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointLinkRakutenSpRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointLinkRakutenSpResultBean;

public final class PointLinkRakutenRequests {

    public static void linkRakutenSp(Context context,
                                     ApiAsyncTaskCallbacks callbacks,
                                     String userId,
                                     String cardType,
                                     String deviceId,
                                     String userListApplicationVerId
                                     ) {
        // The two trailing boolean arguments are fixed to false, so callers cannot set them; the
        // callbacks are raw-typed, so their bean types are not checked.
        ApiAsyncTask<PointLinkRakutenSpRequestBean, PointLinkRakutenSpResultBean> task = new ApiAsyncTask<>(context,
                new PointLinkRakutenSpRequestBean(context, cardType, userId, deviceId, userListApplicationVerId, false, false),
                new ApiTransformer<PointLinkRakutenSpRequestBean, PointLinkRakutenSpResultBean>(),
                new PointLinkRakutenSpResultBean(),
                callbacks);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
