/*
 * Abstract Volley request shared by the SMS authentication calls. The constructor sets the domain,
 * an OAuth2 header and app and device body fields from SmsAuthParams, and allows a single 5-second
 * attempt. parseResponse maps the JSON body to SmsAuthResponse through a custom Gson deserializer.
 * deliverResponse and deliverError first pass results on through the base class, then log
 * analytics events for non-SUCCESS statuses and for failures other than lost connections.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import android.net.Uri;

import java.lang.reflect.Type;
import java.util.HashMap;

import jp.co.valvilio.api.core.BaseRequest;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import services.SmsAuthServices;
import tracking.EventTracker;
import tracking.SdkAnalytics;

public abstract class SmsAuthRequest extends BaseRequest<SmsAuthResponse> {

    /** The screen that hears the SMS service's answer (or its failure). */
    public interface Listener {
        void onResponse(SmsAuthResponse response);

        void onError(VolleyError error);
    }

    /**
     * Reads result_status and result_detail as objects holding a "value" string, and the other
     * fields as flat values with defaults, e.g.
     * {"result_status":{"value":"SUCCESS"},"auth_status":""} yields status SUCCESS, auth status
     * null, countdown 0 and lock type "".
     */
    public JsonDeserializer<SmsAuthResponse> responseDeserializer =
            new JsonDeserializer<SmsAuthResponse>() {
                @Override
                public SmsAuthResponse deserialize(
                        JsonElement jsonValue,
                        Type type,
                        JsonDeserializationContext deserializeContext) throws JsonParseException {
                    JsonObject responseObject = jsonValue.getAsJsonObject();

                    SmsAuthResponse response = new SmsAuthResponse();
                    // A missing key leaves the status unset; a key without "value" sets it to
                    // null.
                    if (responseObject.has("result_status")) {
                        JsonObject resultStatusObject = responseObject.getAsJsonObject("result_status");
                        String resultStatus = resultStatusObject.has("value")
                                ? resultStatusObject.get("value").getAsString()
                                : null;

                        response.setResultStatus(resultStatus);
                    }
                    if (responseObject.has("result_detail")) {
                        JsonObject resultDetailObject = responseObject.getAsJsonObject("result_detail");
                        String resultDetail = resultDetailObject.has("value")
                                ? resultDetailObject.get("value").getAsString()
                                : null;
                        response.setResultDetail(resultDetail);
                    }
                    // The auth status is reset first so an absent or empty "auth_status" always
                    // ends up null, never "".
                    response.setAuthStatus(null);
                    if (responseObject.has("auth_status") &&
                            !responseObject.get("auth_status").getAsString().isEmpty()) {
                        response.setAuthStatus(responseObject.get("auth_status").getAsString());
                    }
                    // Defaults are 0 for a missing countdown and an empty string for a missing
                    // lock type.
                    response.setLockCountdown(responseObject.has("lock_countdown")
                            ? responseObject.get("lock_countdown").getAsInt() : 0);
                    response.setLockType(responseObject.has("lock_type")
                            ? responseObject.get("lock_type").getAsString() : "");
                    return response;
                }
            };

    public SmsAuthRequest(SmsAuthParams params,
                          Response.Listener<SmsAuthResponse> listener,
                          Response.ErrorListener errorListener) {
        super(listener, errorListener);

        setDomain(params.domain);
        // Every request carries the token as an "OAuth2 " authorization header and the same four
        // identifying body fields.
        setHeader("Authorization", "OAuth2 " + params.token);

        setBodyParam("app_id", params.appId);
        setBodyParam("app_key", params.appKey);
        setBodyParam("app_ver", params.appVersion);
        setBodyParam("device_id", params.deviceId);

        // 5000 ms timeout with 0 retries, so each request gets exactly one attempt; the 1.0
        // multiplier then has no effect.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
    }

    @Override
    public final SmsAuthResponse parseResponse(String json) throws Exception {
        // A new Gson with the custom adapter is built on each parse, so the deserializer above
        // handles the whole body.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SmsAuthResponse.class, responseDeserializer);
        return builder.create().fromJson(json, SmsAuthResponse.class);
    }

    @Override
    public final void deliverError(VolleyError error) {
        // The error listener is called before analytics, so tracking cannot delay the screen's
        // handling.
        super.deliverError(error);

        SdkAnalytics analyticsTracker = SmsAuthServices.getAnalytics();
        String url = getUrl();
        // Connection failures are not reported as network errors
        if (!(error instanceof NoConnectionError)) {
            NetworkResponse networkResponse = error.networkResponse;
            // Falls back to 0 when there is no HTTP response, such as after a timeout.
            int statusCode = networkResponse != null ? networkResponse.statusCode : 0;
            HashMap<String, Object> map = new HashMap<>();
            map.put("url_path", Uri.parse(url).getPath());
            map.put("error_code", statusCode);
            ((EventTracker) analyticsTracker.eventTracker).sendEvent("_rpc_error_network", map);
        }
    }

    @Override
    public final void deliverResponse(SmsAuthResponse response) {
        // The success listener runs first, even for responses that are then logged as errors.
        super.deliverResponse(response);

        // Any status other than exactly "SUCCESS", null included, is logged; a null response logs
        // nothing.
        if (response != null && !"SUCCESS".equals(response.getResultStatus())) {
            SdkAnalytics analyticsTracker = SmsAuthServices.getAnalytics();
            String url = getUrl();
            String resultStatus = response.getResultStatus();
            HashMap<String, Object> map = new HashMap<>();
            map.put("url_path", Uri.parse(url).getPath());
            map.put("error_code", resultStatus);
            ((EventTracker) analyticsTracker.eventTracker).sendEvent("_rpc_auth_error_api", map);
        }
    }
}
