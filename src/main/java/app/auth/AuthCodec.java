/*
 * Builds the HTTP request for a server authentication call and decodes the JSON reply.
 * buildRequest turns an AuthRequest into a RequestConfig with form-encoded and user-agent headers
 * plus its body. parseResponse decodes the reply into the class of the response it is given and
 * marks success from the result code.
 */
package app.auth;

import android.content.Context;

import app.charge.AppUtils;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;
import app.payload.RequestConfig;
import app.payload.SerializedResult;

import java.util.HashMap;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;

/**
 * Codec for server authentication.
 */
public final class AuthCodec<P extends AuthRequest, D extends AuthResponse>
        implements ApiRequestExecutor.RequestSpec {

    @Override
    public final RequestConfig buildRequest(Context context, ApiRequest request)
            throws UnexpectedCaseException {

        // The request passed in must be an AuthRequest; otherwise the cast throws
        // ClassCastException.
        AuthRequest authRequest = (AuthRequest) request;

        String requestUrl = authRequest.getUrl();
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("User-Agent", AppUtils.userAgent(context, false));

        return new RequestConfig(requestUrl, header, authRequest.body, null, true);
    }

    @Override
    public final boolean isRetryable() {
        return true;  // always allow retry
    }

    @Override
    public final ApiResponse parseResponse(ApiResponse response, SerializedResult resultBody)
            throws UnexpectedCaseException {

        // Parse json response body
        @SuppressWarnings("unchecked")
        Class<D> clazz = (Class<D>) ((D) response).getClass();
        // Decodes the UTF-8 body into a new object of the passed response's runtime class, and
        // that new object, not the argument, is returned.
        D fnResponse = JSON.decode(new String(resultBody.data, java.nio.charset.StandardCharsets.UTF_8), clazz);

        // Succeed only when the result code is "OK"
        if (!"OK".equals(fnResponse.getFnResCode())) {
            // A missing rescode also lands here, because "OK".equals(null) is false.
            fnResponse.setSuccess(false);
            fnResponse.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
        } else {
            fnResponse.setSuccess(true);
        }

        return fnResponse;
    }
}
