/*
 * Base class for callbacks of the error-info request, handled with the AC_ALARM trigger. Success
 * and failure take the same path: the response is passed to ErrorInfoHandler.handleErrorInfo, and
 * its boolean result is handed to showErrorAlert, the one method a subclass supplies. The other
 * callbacks are final, so subclasses cannot change this path.
 */
package app.autocharge;

import android.content.Context;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import app.charge.ErrorInfoHandler;
import app.charge.ErrorInfoHandler.TriggerType;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GetErrorInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean;

public abstract class ErrorInfoCallback implements ApiAsyncTaskCallbacks {

    /**
     * Nothing happens at start beyond casting the request.
     */
    @Override
    public final void onStart(Context context, ApiRequest request, ApiAsyncTask handler) {
        GetErrorInfoRequestBean rr = (GetErrorInfoRequestBean) request;
    }

    @Override
    public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
        GetErrorInfoResultBean result = (GetErrorInfoResultBean) response;
        GetErrorInfoRequestBean rr = (GetErrorInfoRequestBean) request;

        boolean isInformed = ErrorInfoHandler.handleErrorInfo(context, result, TriggerType.AC_ALARM);
        showErrorAlert(context, isInformed);
    }

    /**
     * Failure follows exactly the same path as success, so handleErrorInfo receives whatever
     * response a failed call delivers.
     */
    @Override
    public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
        GetErrorInfoResultBean result = (GetErrorInfoResultBean) response;
        GetErrorInfoRequestBean rr = (GetErrorInfoRequestBean) request;

        boolean isInformed = ErrorInfoHandler.handleErrorInfo(context, result, TriggerType.AC_ALARM);
        showErrorAlert(context, isInformed);
    }

    /**
     * Receives the result of handling the fetched error info.
     *
     * @param context
     * @param isInformed result of {@link ErrorInfoHandler#handleErrorInfo}
     */
    public abstract void showErrorAlert(Context context, boolean isInformed);
}
