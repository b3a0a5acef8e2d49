/*
 * Starts the member service calls. authenticateMemberService sends userId, cardType and deviceId,
 * and memberServiceCondition sends userId, cardType, a start date and a history count. Each call
 * puts its request bean, an ApiTransformer and an empty result bean into an ApiAsyncTask and
 * starts it on the thread pool executor. It then returns at once, and results come back through
 * the typed callbacks.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceConditionRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceConditionResultBean;

public final class MemberServiceRequests {

    public static void authenticateMemberService(Context context,
                                                 ApiAsyncTaskCallbacks<MemberServiceAuthRequestBean, MemberServiceAuthResultBean> callback,
                                                 String userId,
                                                 String cardType,
                                                 String deviceId) {
        // The bean takes cardType before userId, followed by deviceId.
        ApiAsyncTask<MemberServiceAuthRequestBean, MemberServiceAuthResultBean> task = new ApiAsyncTask<>(context,
                new MemberServiceAuthRequestBean(context, cardType, userId, deviceId),
                new ApiTransformer<MemberServiceAuthRequestBean, MemberServiceAuthResultBean>(),
                new MemberServiceAuthResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * historyCount is a byte, so no value above 127 can be passed; startDate is a long and is
     * passed through without conversion.
     */
    public static void memberServiceCondition(Context context,
                                              ApiAsyncTaskCallbacks<MemberServiceConditionRequestBean, MemberServiceConditionResultBean> callbacks,
                                              String userId,
                                              String cardType,
                                              long startDate,
                                              byte historyCount) {

        // This bean takes userId before cardType, the opposite of the auth bean above, so
        // arguments must follow each constructor and not a shared pattern.
        ApiAsyncTask<MemberServiceConditionRequestBean, MemberServiceConditionResultBean> task = new ApiAsyncTask<>(context,
                new MemberServiceConditionRequestBean(context, userId, cardType, startDate, historyCount),
                new ApiTransformer<MemberServiceConditionRequestBean, MemberServiceConditionResultBean>(),
                new MemberServiceConditionResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
