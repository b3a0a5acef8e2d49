/*
 * Builds and reads the DUC request that looks up information for an error number. buildRequest
 * sends the node id and the number, with a charset and User-Agent in the headers. parseResponse
 * decodes the JSON reply into a result bean and marks it successful or failed. isRetryable returns
 * true.
 */
package duc;

import app.charge.AppUtils;
import app.payload.RequestConfig;
import app.payload.SerializedResult;

import android.content.Context;

import java.util.HashMap;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GetErrorInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import app.crash.ErrorReporter;

import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;

public final class ErrorInfoApi<P extends GetErrorInfoRequestBean, D extends GetErrorInfoResultBean> implements ApiRequestExecutor.RequestSpec {
    @Override
    public final RequestConfig buildRequest(Context context, ApiRequest request) throws UnexpectedCaseException {
        // The cast throws ClassCastException for any other request type.
        GetErrorInfoRequestBean bean = (GetErrorInfoRequestBean) request;
        String url = bean.getUrl();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        headers.put("User-Agent", AppUtils.userAgent(context, false));
        HashMap<String, String> params = new HashMap<>();
        params.put("nodeId", "DUC");
        // errVal carries the error number as text, produced by String.valueOf.
        params.put("errVal", String.valueOf(bean.getErrorNo()));
        return new RequestConfig(url, headers, null, params, true);
    }
    
    @Override
    public final ApiResponse parseResponse(ApiResponse response, SerializedResult serialized) throws UnexpectedCaseException {
        GetErrorInfoResultBean parsed;
        // The passed response only chooses the decode class, and it is returned, marked failed, if
        // decoding fails.
        ApiResponse result = (GetErrorInfoResultBean) response;
        try {
            parsed = (GetErrorInfoResultBean) JSON.decode(serialized.message, result.getClass());
            // Any result other than exactly "success", including null, marks the decoded bean
            // failed with a response-body error.
            if (!"success".equals(parsed.getResult())) {
                parsed.setSuccess(false);
                parsed.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
                result = parsed;
            } else {
                parsed.setSuccess(true);
                result = parsed;
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().recordException(e);
            // With no decoded bean available, the original response is marked failed and returned.
            parsed = (GetErrorInfoResultBean) result;
            parsed.setSuccess(false);
            parsed.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
            result = parsed;
        }
        return result;
    }
    
    @Override
    public final boolean isRetryable() {
        return true;
    }
}
