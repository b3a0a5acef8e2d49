package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import app.charge.AppPrefs;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/**
 * Static launcher for the device card list call (カード情報取得 of this device).
 */
public final class DeviceCardRequests {

    private DeviceCardRequests() {
    }

    /**
     * Asks the server for the cards registered to this device. No card is known yet, so the
     * header carries no idm, the device UUID in the edyno slot (the server's device key) and the
     * NFC platform; the signed-in user's ID token goes in the body.
     */
    public static void getDeviceCardInfo(Context context, ApiAsyncTaskCallbacks callback, String idToken) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        String deviceId = (String) AppPrefs.PrefKey.UUID.getManipulator().get(prefs);
        ApiAsyncTask<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean> task = new ApiAsyncTask<>(context,
                new CardGetDeviceCardInfoRequestBean(context, "", deviceId, idToken, "AndNFC"),
                new ApiTransformer<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean>(),
                new CardGetDeviceCardInfoResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
