package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetCardTokenListRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import payment.model.ChargeSetting;

/**
 * Static launcher of the charge-method requests to the server.
 */
public final class BankChargeRequester {

    private BankChargeRequester() {
    }

    /**
     * Clears the charge method of the card (edyNo, idm) on the server and deletes its
     * password-less information, as when the card leaves the phone. A null callback ignores the
     * outcome.
     */
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm) {
        ApiAsyncTask<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> task = new ApiAsyncTask<>(context,
                new ChargeSetChargeMethodRequestBean(context, edyNo, idm, ChargeSetting.NO_CHARGE_SETTING, true),
                new ApiTransformer<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>(),
                new ChargeSetChargeMethodResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for the member's card tokens (the credit cards registered for charging) of the card
     * (edyNo, idm), sent with the member's ID token and RA cookie; cardFilterType picks which cards
     * the server lists.
     */
    public static void requestCardTokenList(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
                                            String idToken, String raCookie, String cardFilterType) {
        ChargeGetCardTokenListRequestBean request = new ChargeGetCardTokenListRequestBean(context, idm, edyNo);
        request.setIdToken(idToken);
        request.setRaCookie(raCookie);
        request.setCardFilterType(cardFilterType);
        ApiAsyncTask<ChargeGetCardTokenListRequestBean, ChargeGetCardTokenListResultBean> task = new ApiAsyncTask<>(context,
                request,
                new ApiTransformer<ChargeGetCardTokenListRequestBean, ChargeGetCardTokenListResultBean>(),
                new ChargeGetCardTokenListResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The card token list request under the name the card token launcher calls it by. */
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String edyNo, String idm,
                               String idToken, String raCookie, String cardFilterType) {
        requestCardTokenList(context, callback, edyNo, idm, idToken, raCookie, cardFilterType);
    }
}
