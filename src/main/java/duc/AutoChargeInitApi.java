/*
 * Builds and reads the DUC request that starts auto-charge for a card. buildRequest turns the
 * request bean into a form-encoded configuration with a User-Agent header, the Edy number, card
 * IDm, balance and timezone, plus optional token, cookie, execution and language fields.
 * parseResponse decodes the JSON reply into a result bean and marks it successful or failed.
 * isRetryable returns true.
 */
package duc;

import app.charge.AppUtils;
import app.payload.RequestConfig;
import app.payload.SerializedResult;

import android.content.Context;

import java.util.HashMap;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeInitRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeInitResultBean;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import app.crash.ErrorReporter;

import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;

public final class AutoChargeInitApi<P extends AutoChargeInitRequestBean, D extends AutoChargeInitResultBean> implements ApiRequestExecutor.RequestSpec {
    @Override
    public final RequestConfig buildRequest(Context context, ApiRequest request) throws UnexpectedCaseException {
        // The cast throws ClassCastException for any other request type.
        AutoChargeInitRequestBean bean = (AutoChargeInitRequestBean) request;
        String url = bean.getUrl();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        // The User-Agent comes from AppUtils.userAgent, called with false for its second argument.
        headers.put("User-Agent", AppUtils.userAgent(context, false));
        HashMap<String, String> params = new HashMap<>();
        params.put("nodeId", "DUC");
        params.put("edyno", bean.getEdyNo());
        params.put("cardidm", bean.getIdm());
        // id_token, ra_cookie, execution_id and language are added only when non-null, so a
        // missing value leaves its field out instead of sending one.
        if (bean.getIdToken() != null) {
            params.put("id_token", bean.getIdToken());
        }
        if (bean.getRaCookie() != null) {
            params.put("ra_cookie", bean.getRaCookie());
        }
        // balance and timezone are always sent, converted to text with String.valueOf.
        params.put("balance", String.valueOf(bean.getBalance()));
        if (bean.getExecutionId() != null) {
            params.put("execution_id", bean.getExecutionId());
        }
        if (bean.getLanguage() != null) {
            params.put("language", bean.getLanguage());
        }
        params.put("timezone", String.valueOf(bean.getTimezone()));
        return new RequestConfig(url, headers, null, params, true);
    }
    
    @Override
    public final ApiResponse parseResponse(ApiResponse response, SerializedResult serialized) throws UnexpectedCaseException {
        AutoChargeInitResultBean parsed;
        // The passed response supplies only the class to decode into, and serves as the fallback
        // object when decoding fails.
        ApiResponse result = (AutoChargeInitResultBean) response;
        try {
            parsed = (AutoChargeInitResultBean) JSON.decode(serialized.message, result.getClass());
            // A missing result field (null) fails this comparison and takes the failure branch.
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
            // When the JSON cannot be parsed, the original response is marked failed with a
            // response-body error and returned.
            parsed = (AutoChargeInitResultBean) result;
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
