package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import app.charge.NfcUtils;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ConfirmMypageRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/**
 * Launchers of the member information calls: whether the card is registered on My Page.
 */
public final class MemberInfoRequester {

    private MemberInfoRequester() {
    }

    /** Asks whether the card is registered on My Page; the reply is a ConfirmMypageResultBean. */
    public static void checkMyPageRegistered(Context context,
                                             ApiAsyncTaskCallbacks callback,
                                             String edyNo,
                                             String idm) {
        ApiAsyncTask<ConfirmMypageRequestBean, ConfirmMypageResultBean> task = new ApiAsyncTask<>(context,
                new ConfirmMypageRequestBean(context, idm, edyNo, NfcUtils.getNfcModeName(edyNo)),
                new ApiTransformer<ConfirmMypageRequestBean, ConfirmMypageResultBean>(),
                new ConfirmMypageResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
