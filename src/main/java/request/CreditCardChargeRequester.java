package request;

import android.content.Context;
import android.os.AsyncTask;

import app.edy.request.BankChargeRequester;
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

    /**
     * Asks the member's cards for the phone's card, signing the member in with the member ID and password
     * first (the sign-in service's password grant, requester.CreditCardChargeRequester): the list comes to
     * the callbacks as a card token list's reply; a refused password as the sign-in's failure (HTTP 400).
     */
    public static void requestCardList(final Context context, String memberId, String password,
            final ApiAsyncTask.ApiAsyncTaskCallbacks callbacks) {
        requester.CreditCardChargeRequester.request(context, memberId, password, new ApiAsyncTask.ApiAsyncTaskCallbacks() {
            @Override
            public void onStart(Context c, edy.net.request.ApiRequest request, ApiAsyncTask task) {
            }

            @Override
            public void onSuccess(edy.net.request.ApiResponse response, Context c, edy.net.request.ApiRequest request) {
                AppEntry card = MemberInfoRequester.phoneCard();
                BankChargeRequester.requestCardTokenList(context, callbacks, card != null ? card.details.edyNo : null,
                        card != null ? card.details.getCardIdm() : null, ((auth.TokenResult) response).getAccessToken(),
                        null, "0");
            }

            @Override
            public void onFailure(edy.net.request.ApiResponse response, Context c, edy.net.request.ApiRequest request) {
                callbacks.onFailure(response, c, request);
            }
        });
    }
}
