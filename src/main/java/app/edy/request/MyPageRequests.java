/*
 * Starts the login-id check calls and the registration call, and defines error codes that callers
 * compare against failures. Each request method first derives an NFC mode name from userId through
 * NfcUtils.getNfcModeName and adds it to the bean after cardType and userId. It then runs an
 * ApiAsyncTask with an ApiTransformer and an empty result bean on the thread pool executor. The
 * enum lets a callback test a returned AppError against a known code without comparing strings
 * itself.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import app.charge.NfcUtils;
import app.error.AppError;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ResultCallback;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndChargeIdRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndMyPageIdRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndReoIdRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MyPageEdyRegistrationRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageEdyRegistrationResultBean;

public final class MyPageRequests {

    /**
     * callback comes last in this signature but first in checkLoginIdAndMyPageId and
     * registerMyPageEdy; its raw type leaves the bean types unchecked.
     */
    public static void checkLoginIdAndChargeId(Context context,
                                               String userId,
                                               String cardType,
                                               String deviceId,
                                               String chargeId,
                                               ApiAsyncTaskCallbacks callback) {
        // The mode name is derived once per call, before the bean is built, so each request
        // carries the value obtained at send time.
        String nfcModeName = NfcUtils.getNfcModeName(userId);

        ApiAsyncTask<CheckLoginIdAndChargeIdRequestBean, MyPageCheckLoginIdResultBean> task = new ApiAsyncTask<>(context,
                new CheckLoginIdAndChargeIdRequestBean(context, cardType, userId, nfcModeName, deviceId, chargeId),
                new ApiTransformer<CheckLoginIdAndChargeIdRequestBean, MyPageCheckLoginIdResultBean>(),
                new MyPageCheckLoginIdResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Accepts a ResultCallback rather than an ApiAsyncTaskCallbacks, and hands it to ApiAsyncTask
     * in the same position.
     */
    public static void checkLoginIdAndMyPageId(Context context,
                                               ResultCallback callback,
                                               String userId,
                                               String cardType,
                                               String myPageId) {
        String nfcModeName = NfcUtils.getNfcModeName(userId);

        ApiAsyncTask<CheckLoginIdAndMyPageIdRequestBean, MyPageCheckLoginIdResultBean> task = new ApiAsyncTask<>(context,
                new CheckLoginIdAndMyPageIdRequestBean(context, cardType, userId, nfcModeName, myPageId),
                new ApiTransformer<CheckLoginIdAndMyPageIdRequestBean, MyPageCheckLoginIdResultBean>(),
                new MyPageCheckLoginIdResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void checkLoginIdAndReoId(Context context,
                                            String userId,
                                            String cardType,
                                            String deviceId,
                                            String showPage,
                                            ApiAsyncTaskCallbacks callback) {
        String nfcModeName = NfcUtils.getNfcModeName(userId);

        // showPage is the last bean argument, after deviceId; all three check calls share
        // MyPageCheckLoginIdResultBean as their result type.
        ApiAsyncTask<CheckLoginIdAndReoIdRequestBean, MyPageCheckLoginIdResultBean> task = new ApiAsyncTask<>(context,
                new CheckLoginIdAndReoIdRequestBean(
                        context,
                        cardType,
                        userId,
                        nfcModeName,
                        deviceId,
                        showPage),
                new ApiTransformer<CheckLoginIdAndReoIdRequestBean, MyPageCheckLoginIdResultBean>(),
                new MyPageCheckLoginIdResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void registerMyPageEdy(Context context,
                                         ApiAsyncTaskCallbacks callback,
                                         String userId,
                                         String cardType,
                                         String deviceId) {
        String nfcModeName = NfcUtils.getNfcModeName(userId);

        // Same sequence as the check calls, but the result arrives in a
        // MyPageEdyRegistrationResultBean.
        ApiAsyncTask<MyPageEdyRegistrationRequestBean, MyPageEdyRegistrationResultBean> task = new ApiAsyncTask<>(context,
                new MyPageEdyRegistrationRequestBean(context, cardType, userId, nfcModeName, deviceId),
                new ApiTransformer<MyPageEdyRegistrationRequestBean, MyPageEdyRegistrationResultBean>(),
                new MyPageEdyRegistrationResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each constant wraps one server error code string that is matched exactly.
     */
    public enum MyPageErrorCode {
        RDC_ERROR_CODE("15600112007"),
        MY_PAGE_REGISTERED("15600012003");

        private final String codeStr;

        MyPageErrorCode(String codeStr) {
            this.codeStr = codeStr;
        }

        /**
         * Returns true only when error is a DucServerError whose getCodeStr() equals this
         * constant's code. A null error fails instanceof and gives false, and so does an AppError
         * of another type that has the same code.
         */
        public boolean equalError(AppError error) {
            return error instanceof DucServerError && codeStr.equals(error.getCodeStr());
        }
    }
}
