/*
 * Builds one UUC charge request from the card, charge limit, amount and member tokens and runs it
 * as an ApiAsyncTask, so the call returns at once and the caller's callbacks receive the
 * ChargeStartUucChargeResultBean.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartUucChargeRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartUucChargeResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import payment.model.ChargeLimit;

/**
 * Starts a charge of the card (edyNo, idm) with the member's card token (UUC charge): the server
 * charges the card and answers the FSS session that writes the value to the chip.
 */
public final class UucChargeRequester {

    private UucChargeRequester() {
    }

    /**
     * The raw callbacks are cast to the typed form at run time without a check, so callers must
     * pass callbacks meant for the UUC charge request and result beans.
     */
    @SuppressWarnings("unchecked")
    public static void requestUucCharge(Context context,
                                        ApiAsyncTaskCallbacks callback,
                                        String edyNo,
                                        String idm,
                                        ChargeLimit chargeLimit,
                                        int amount,
                                        boolean passwordlessCheck,
                                        int currentValue,
                                        String idToken,
                                        String exchangeToken,
                                        String raCookie,
                                        String executionId,
                                        int limitChargeAmountGot3DSAuth,
                                        String orderId,
                                        String rrsTrackingId) {
        // The bean takes idm before edyNo and the two tokens last, unlike this method's
        // parameters, so any change to the arguments must follow the bean's own order; a fresh
        // result bean is handed in for the transformer to fill.
        ApiAsyncTask<ChargeStartUucChargeRequestBean, ChargeStartUucChargeResultBean> task = new ApiAsyncTask<>(context,
                new ChargeStartUucChargeRequestBean(context, idm, edyNo, chargeLimit, amount, passwordlessCheck,
                        currentValue, raCookie, executionId, limitChargeAmountGot3DSAuth, orderId, rrsTrackingId,
                        idToken, exchangeToken),
                new ApiTransformer<ChargeStartUucChargeRequestBean, ChargeStartUucChargeResultBean>(),
                new ChargeStartUucChargeResultBean(),
                (ApiAsyncTaskCallbacks<ChargeStartUucChargeRequestBean, ChargeStartUucChargeResultBean>) callback);
        // The thread pool lets this charge run alongside other tasks instead of waiting behind
        // them on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
