package request;

import android.content.Context;
import android.os.AsyncTask;

import app.edy.request.MemberInfoRequester;
import entry.AppEntry;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CoopRakutenLoginRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenLoginResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/** Requests of the member's credit-card charge. */
public final class CreditCardChargeRequester {
    private CreditCardChargeRequester() {
    }

    /** Signs the member in at the app's server with the member ID and password, for the phone's card. */
    public static void requestLogin(Context context, String loginId, String password,
            ApiAsyncTask.ApiAsyncTaskCallbacks callback) {
        AppEntry card = MemberInfoRequester.phoneCard();
        ApiAsyncTask<CoopRakutenLoginRequestBean, CoopRakutenLoginResultBean> task = new ApiAsyncTask<>(context,
                new CoopRakutenLoginRequestBean(context, card != null ? card.details.getCardIdm() : null,
                        card != null ? card.details.edyNo : null, loginId, password),
                new ApiTransformer<CoopRakutenLoginRequestBean, CoopRakutenLoginResultBean>(),
                new CoopRakutenLoginResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
