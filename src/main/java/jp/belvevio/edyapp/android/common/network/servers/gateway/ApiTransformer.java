/*
 * Request spec used by ApiRequestExecutor for gateway calls, and always retryable. buildRequest
 * turns an ApiRequest into a RequestConfig with JSON headers, the API version and a JSONIC-encoded
 * body. parseResponse records the server's Date header as the last-updated time. It then decodes
 * the body into the response's runtime class and sets success from the header status.
 */
package jp.belvevio.edyapp.android.common.network.servers.gateway;

import app.payload.RequestConfig;
import app.payload.SerializedResult;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import edy.net.request.ApiRequestExecutor;
import edy.net.request.LastUpdatedHolder;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import app.crash.ErrorReporter;

public final class ApiTransformer<P extends ApiRequest, D extends ApiResponse> implements ApiRequestExecutor.RequestSpec {
    @Override
    public final boolean isRetryable() {
        return true;
    }

    @Override
    public final RequestConfig buildRequest(Context context, edy.net.request.ApiRequest request) throws UnexpectedCaseException {
        // The cast requires the gateway ApiRequest subclass; any other request throws
        // ClassCastException.
        ApiRequest typedRequest = (ApiRequest) request;
        String url = typedRequest.getUrl();
        String userAgent = typedRequest.getHeader().getUserAgent();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accept", "application/json");
        hashMap.put("Content-Type", "application/json; charset=utf-8");
        hashMap.put("api-version", context.getString(R.string.api_version));
        hashMap.put("User-Agent", userAgent);
        // JSONIC encodes through the getters, so the header object appears under "header" with its
        // hinted field names.
        String body = net.arnx.jsonic.JSON.encode(typedRequest);
        return new RequestConfig(url, hashMap, body, null, true);
    }

    @Override
    public final edy.net.request.ApiResponse parseResponse(edy.net.request.ApiResponse response, SerializedResult result) throws UnexpectedCaseException {
        ApiResponse decoded;
        ApiResponse typedResponse = (ApiResponse) response;

        // Tries the three standard HTTP date forms: RFC 1123, RFC 1036 and asctime. A value that
        // fails to parse is ignored, and the last-updated time stays as it was.
        String dateString = (String) result.getExtras().get("Date");
        if (dateString != null) {
            try {
                Date parsed = DateUtils.parseDate(dateString, new String[]{"EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy"});
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parsed);
                calendar.get(Calendar.YEAR);
                calendar.get(Calendar.MONTH);
                calendar.get(Calendar.DATE);
                LastUpdatedHolder.setLastUpdated(parsed);
            } catch (DateParseException ignored) {

            }
        }


        try {
            new JSON(JSON.Mode.STRICT);
            // Decoding into typedResponse.getClass() lets subclasses receive their own fields. The
            // result is a new object, not typedResponse.
            decoded = (ApiResponse) JSON.decode(result.getMessage(), typedResponse.getClass());
            // Success only when a header is present and stat is exactly "OK". A value such as "ok"
            // or a missing header marks the response with ERROR_RES_BODY.
            if (decoded.getHeader() == null || !"OK".equals(decoded.getHeader().getStatus())) {
                decoded.setSuccess(false);
                decoded.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
            } else {
                decoded.setSuccess(true);
            }
        } catch (JSONException e) {
            // For a malformed body, the error is reported, and the passed-in response is marked
            // failed and returned in place of a decoded one.
            ErrorReporter.getInstance().report(e);

            typedResponse.setSuccess(false);
            typedResponse.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
            decoded = typedResponse;
        }

        return decoded;
    }



}
