/*
 * Builds and decodes form-encoded token requests for a request executor. buildRequest turns an
 * AuthRequest into a RequestConfig with JSON accept, form content type, user agent and either
 * Bearer or Basic authorization. parseResponse then decodes the reply body into the runtime class
 * of the response object it is given. Subclasses supply the form body in buildFormParams and may
 * inspect the decoded reply in onResponseParsed. An exception there, or during decoding, marks the
 * passed-in response failed with a response-body error instead of propagating.
 */
package auth;

import app.charge.AppUtils;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;

import app.payload.RequestConfig;
import app.payload.SerializedResult;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

public abstract class ApiRequestHandler<P extends AuthRequest, D extends ApiResponse> implements ApiRequestExecutor.RequestSpec {

    public abstract Map<String, String> buildFormParams(Map<String, String> map, P p);

    public abstract void onResponseParsed(D d) throws Exception;

    /**
     * Hook that returns the map unchanged by default. Its result becomes the starting map handed
     * to buildFormParams.
     */
    public Map addRequestParams(HashMap hashMap, AuthRequest authRequest) {
        return hashMap;
    }

    @Override
    public final boolean isRetryable() {
        return true;
    }

    @Override
    public final RequestConfig buildRequest(Context context, ApiRequest input) throws UnexpectedCaseException {
        AuthRequest authRequest = (AuthRequest) input;
        String url = authRequest.getUrl();
        Map<String, String> businessParams = addRequestParams(new HashMap<>(), authRequest);
        HashMap headers = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        headers.put("User-Agent", AppUtils.userAgent(context, false));
        // A non-empty bearer token takes precedence. Otherwise the client id and secret are sent
        // as HTTP Basic credentials joined by a colon.
        String bearerToken = authRequest.bearerToken;
        if (bearerToken != null && !bearerToken.isEmpty()) {
            headers.put("Authorization", "Bearer ".concat(bearerToken));
        } else {
            // Flag 2 is Base64.NO_WRAP, which keeps the encoded credentials on one line so the
            // header holds no line break.
            String encodedAuth = Base64.encodeToString((authRequest.clientId + ":" + authRequest.clientSecret).getBytes(), 2);
            headers.put("Authorization", "Basic " + encodedAuth);
        }
        return new RequestConfig(url, headers, null, buildFormParams(businessParams, (P) authRequest), true);
    }

    @Override
    public final ApiResponse parseResponse(ApiResponse input, SerializedResult output) throws UnexpectedCaseException {
        try {
            String rawBody = output.message;
            JSON jsonParser = new JSON(JSON.Mode.STRICT);
            // Decodes into the runtime class of input, so the response object the caller passes in
            // decides which subclass is built.
            ApiResponse result = JSON.decode(rawBody, input.getClass());
            onResponseParsed((D) result);
            // Success is set only after onResponseParsed returns without throwing.
            result.setSuccess(true);
            return result;
        } catch (Exception e) {
            input.setSuccess(false);
            input.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
            return input;
        }
    }
}
