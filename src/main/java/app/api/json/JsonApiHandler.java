/*
 * Request spec that sends a ServiceRequest as a JSON body and turns the JSON reply into a
 * ServiceResponse subtype. buildRequest serialises the whole request object with JSONIC and adds
 * JSON content-type and User-Agent headers. parseResponse decodes the reply into the runtime class
 * of the response object it is handed. It then sets the success flag and error kind from the
 * decoded resultType.
 */
package app.api.json;

import app.charge.AppUtils;
import app.payload.RequestConfig;
import app.payload.SerializedResult;

import android.content.Context;

import java.util.HashMap;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import app.crash.ErrorReporter;

import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;

public final class JsonApiHandler<P extends ServiceRequest, D extends ServiceResponse>
        implements ApiRequestExecutor.RequestSpec {

    @Override
    public RequestConfig buildRequest(Context context, ApiRequest request)
            throws UnexpectedCaseException {
        // The cast throws ClassCastException if the executor passes a request that is not a
        // ServiceRequest.
        ServiceRequest serviceRequest = (ServiceRequest) request;
        String url = serviceRequest.getUrl();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("User-Agent", AppUtils.userAgent(context, false));

        // Serialises the request's bean properties, so the JSONHint names on ServiceRequest's
        // getters become the JSON keys.
        String body = JSON.encode(request);
        return new RequestConfig(url, headers, body, null, true);
    }

    @Override
    public ApiResponse parseResponse(ApiResponse apiResponse, SerializedResult serializedResult)
            throws UnexpectedCaseException {
        @SuppressWarnings("unchecked")
        D response = (D) apiResponse;

        try {
            String bodyString = serializedResult.message;
            JSON jsonParser = new JSON(JSON.Mode.STRICT);
            @SuppressWarnings("unchecked")
            Class<D> responseClass = (Class<D>) response.getClass();
            // Decoding creates a new instance of apiResponse's runtime class, so the caller
            // chooses the target type through the response object it supplies; that object is then
            // replaced by the decoded one.
            response = JSON.decode(bodyString, responseClass);

            String resultType = response.getResultType();
            // Only an exact "success" counts; a missing (null) resultType or any other value marks
            // the response failed with ERROR_RES_BODY.
            if (!"success".equals(resultType)) {
                response.setSuccess(false);
                response.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
            } else {
                response.setSuccess(true);
            }
        } catch (JSONException e) {
            // When decoding throws, response still refers to the original apiResponse, so the
            // failure flags and the message are set on that object.
            ErrorReporter.getInstance().report(e);
            response.setSuccess(false);
            response.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
            response.setErrorMessage("unexpected case");
        }

        return response;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }
}
