/*
 * Starts two asynchronous gift calls. showGift requests show data up to a caller-chosen maximum,
 * and startGift submits an amount with its limits, QR code and pin. Both wrap a request bean, an
 * ApiTransformer and an empty result bean in an ApiAsyncTask, run it on the thread pool executor
 * and report through callbacks.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftStartRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;
import payment.model.ChargeLimit;

public final class GiftRequests {

    public static void showGift(Context context,
                                ApiAsyncTaskCallbacks callbacks,
                                String userId,
                                String cardType,
                                int maximum) {
        GiftShowResultBean giftShowResultBean = new GiftShowResultBean();
        // The two middle arguments are fixed at 0, and only maximum varies per call; the bean
        // takes cardType before userId.
        GiftShowRequestBean giftShowRequestBean = new GiftShowRequestBean(context, cardType, userId, 0, 0, maximum);

        ApiAsyncTask<GiftShowRequestBean, GiftShowResultBean> task = new ApiAsyncTask<>(context, giftShowRequestBean,
                new ApiTransformer<GiftShowRequestBean, GiftShowResultBean>(), giftShowResultBean,
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void startGift(Context context,
                                 ApiAsyncTaskCallbacks<GiftStartRequestBean, GiftStartResultBean> callbacks,
                                 String userId,
                                 String cardType,
                                 int inputGiftAmount,
                                 int maximumForCardBalance,
                                 int maximum,
                                 String ecNumber,
                                 String qrcode,
                                 String pin) {
        // Builds the ChargeLimit from two ints: maximumForCardBalance goes to setChargeMaximum and
        // maximum goes to setMaximum. With 30000 and 50000 the bean receives chargeMaximum 30000
        // and maximum 50000, and swapping the arguments would swap the limits.
        ChargeLimit chargeLimit = new ChargeLimit();
        chargeLimit.setChargeMaximum(maximumForCardBalance);
        chargeLimit.setMaximum(maximum);

        // The bean order differs from the parameters: qrcode and pin come before the amount, and
        // ecNumber goes last.
        ApiAsyncTask<GiftStartRequestBean, GiftStartResultBean> task = new ApiAsyncTask<>(context,
                new GiftStartRequestBean(context,
                        cardType,
                        userId,
                        qrcode,
                        pin,
                        inputGiftAmount,
                        chargeLimit,
                        ecNumber),
                new ApiTransformer<GiftStartRequestBean, GiftStartResultBean>(),
                new GiftStartResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
