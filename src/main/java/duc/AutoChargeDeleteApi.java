/*
 * Builds and reads the DUC request that deletes auto-charge for an Edy number. buildRequest turns
 * the request bean into a form-encoded configuration carrying the node id and Edy number.
 * parseResponse decodes the JSON reply into a result bean and marks it successful or failed.
 * isRetryable returns true.
 */
package duc;

import app.payload.RequestConfig;
import app.payload.SerializedResult;

import android.content.Context;

import java.util.HashMap;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeDeleteRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeDeleteResultBean;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import app.crash.ErrorReporter;

import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;

public final class AutoChargeDeleteApi<P extends AutoChargeDeleteRequestBean, D extends AutoChargeDeleteResultBean> implements ApiRequestExecutor.RequestSpec {
    @Override
    public final RequestConfig buildRequest(Context context, ApiRequest request) throws UnexpectedCaseException {
        // The cast throws ClassCastException for any other request type, and that is not an
        // UnexpectedCaseException.
        AutoChargeDeleteRequestBean bean = (AutoChargeDeleteRequestBean) request;
        String url = bean.getUrl();
        HashMap<String, String> headers = new HashMap<>();
        // Unlike the init and error-info requests, this one sets no charset and no User-Agent.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        
        HashMap<String, String> params = new HashMap<>();
        params.put("nodeId", "DUC");
        params.put("edyno", bean.getEdyNo());
        return new RequestConfig(url, headers, null, params, true);
    }
    
    @Override
    public final ApiResponse parseResponse(ApiResponse response, SerializedResult serialized) throws UnexpectedCaseException {
        AutoChargeDeleteResultBean parsed;
        // The passed response is used only for its runtime class as the decode target, and as the
        // fallback when decoding fails.
        ApiResponse result = (AutoChargeDeleteResultBean) response;
        try {
            parsed = (AutoChargeDeleteResultBean) JSON.decode(serialized.message, result.getClass());
            // Because the comparison starts from the literal, a missing result (null) counts as a
            // failure rather than throwing.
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
            // On malformed JSON there is no decoded bean, so the original response object is
            // marked failed and returned.
            parsed = (AutoChargeDeleteResultBean) result;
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
