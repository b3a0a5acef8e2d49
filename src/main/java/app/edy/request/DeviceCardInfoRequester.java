package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/**
 * Static launcher of the card list call (カード情報取得) for one card of this device: the card's IDm
 * and number go in the header, the signed-in member's ID token (null when not signed in) in the
 * body; the reply lists the device's cards with their waiting gifts.
 */
public final class DeviceCardInfoRequester {

    private DeviceCardInfoRequester() {
    }

    public static void execute(Context context, ApiAsyncTaskCallbacks callbacks, String edyNo, String idm, String idToken) {
        ApiAsyncTask<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean> task = new ApiAsyncTask<>(context,
                new CardGetDeviceCardInfoRequestBean(context, idm, edyNo, idToken, "AndNFC"),
                new ApiTransformer<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean>(),
                new CardGetDeviceCardInfoResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
