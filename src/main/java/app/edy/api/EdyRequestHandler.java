package app.edy.api;

import android.content.Context;

import app.charge.AppUtils;
import app.payload.RequestConfig;
import app.payload.SerializedResult;

import java.util.HashMap;

import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * Request spec of the member services (feedback, black-list release): the request bean is sent as
 * a JSON body with the member's access token as a bearer token, and the reply is read into the
 * StatusResponse subclass the caller passed. Only status code 1000 counts as success.
 */
public final class EdyRequestHandler implements ApiRequestExecutor.RequestSpec {
    public static final int STATUS_OK = 1000;

    @Override
    public RequestConfig buildRequest(Context context, ApiRequest request) throws UnexpectedCaseException {
        if (!(request instanceof OAuthRequest)) {
            throw new UnexpectedCaseException("not an OAuthRequest: " + request);
        }
        OAuthRequest oauth = (OAuthRequest) request;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("User-Agent", AppUtils.userAgent(context, false));
        if (oauth.getAccessToken() != null) {
            headers.put("Authorization", "Bearer " + oauth.getAccessToken());
        }
        return new RequestConfig(oauth.getUrl(), headers, JSON.encode(oauth), null, true);
    }

    @Override
    public ApiResponse parseResponse(ApiResponse result, SerializedResult response) throws UnexpectedCaseException {
        if (!(result instanceof StatusResponse)) {
            throw new UnexpectedCaseException("not a StatusResponse: " + result);
        }
        StatusResponse status = (StatusResponse) result;
        try {
            StatusResponse decoded = JSON.decode(response.getMessage(), status.getClass());
            if (decoded == null) {
                throw new JSONException("empty body", JSONException.PARSE_ERROR, 0, 0, 0);
            }
            decoded.setSuccess(decoded.getStatusCode() == STATUS_OK);
            if (!decoded.isSuccess()) {
                decoded.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
            }
            return decoded;
        } catch (JSONException e) {
            status.setSuccess(false);
            status.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
            return status;
        }
    }

    /**
     * Not retried: a feedback or release request sent twice would be applied twice.
     */
    @Override
    public boolean isRetryable() {
        return false;
    }
}
