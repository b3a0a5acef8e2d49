/*
 * Starts the eKYC auth request and defines the server error codes that callers match failures
 * against. getRcashEkycAuth runs an ApiAsyncTask on the thread pool executor and reports through
 * callbacks, while RcashEkycErrorCode.equalError compares a returned AppError with one code.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import app.error.AppError;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;

public final class RcashEkycRequests {

    public static void getRcashEkycAuth(Context context,
                                        ApiAsyncTaskCallbacks callbacks,
                                        String icCode,
                                        String cardType,
                                        String ekycAction,
                                        Boolean existMobileCmoc) {
        // existPrepaid is always false here, so only existMobileCmoc comes from the caller;
        // because that is a boxed Boolean, a null from the caller is passed to the bean unchanged.
        Boolean existPrepaid = false;

        ApiAsyncTask<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean> task = new ApiAsyncTask<>(context,
                new RcashEkycGetEkycAuthRequestBean(context,
                        icCode,
                        cardType,
                        ekycAction,
                        existPrepaid,
                        existMobileCmoc),
                new ApiTransformer<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean>(),
                new RcashEkycGetEkycAuthResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public enum RcashEkycErrorCode {
        ERROR_CODE_WITHDRAWAL_FROM_RCASH("13900012001"),
        ERROR_CODE_SERVER_CLOSE("15101012001");

        private final String codeStr;

        RcashEkycErrorCode(String codeStr) {
            this.codeStr = codeStr;
        }

        /**
         * True only for a DucServerError whose code string equals this constant's code; a null
         * error or any other AppError subtype yields false.
         */
        public boolean equalError(AppError error) {
            return error instanceof DucServerError && codeStr.equals(error.getCodeStr());
        }
    }
}
