package jp.co.valvilio.pointpartner.sms_auth;

import android.net.Uri;

import java.lang.reflect.Type;
import java.util.HashMap;

import analytics.AnalyticsTracker;
import jp.co.valvilio.api.core.BaseRequest;
import json.DeserializeContext;
import json.Deserializer;
import json.JsonNode;
import json.JsonValue;
import json.ParseFailure;
import json.ParserBuilder;
import network.ConnectionError;
import com.android.volley.NetworkResponse;
import network.RequestError;
import network.RequestResult;
import network.SimpleRetryPolicy;
import services.SmsAuthServices;
import tracking.EventTracker;

public abstract class SmsAuthRequest extends BaseRequest<SmsAuthResponse> {

    public Deserializer<SmsAuthResponse> responseDeserializer =
            new Deserializer<SmsAuthResponse>() {
                @Override
                public SmsAuthResponse deserialize(
                        JsonValue jsonValue,
                        Type type,
                        DeserializeContext deserializeContext) throws ParseFailure {
                    JsonNode responseObject = jsonValue.asObject();

                    SmsAuthResponse response = new SmsAuthResponse();
                    if (responseObject.has("result_status")) {
                        JsonNode resultStatusObject = responseObject.getObject("result_status");
                        String resultStatus = resultStatusObject.has("value")
                                ? resultStatusObject.get("value").asString()
                                : null;

                        response.setResultStatus(resultStatus);
                    }
                    if (responseObject.has("result_detail")) {
                        JsonNode resultDetailObject = responseObject.getObject("result_detail");
                        String resultDetail = resultDetailObject.has("value")
                                ? resultDetailObject.get("value").asString()
                                : null;
                        response.setResultDetail(resultDetail);
                    }
                    response.setAuthStatus(null);
                    if (responseObject.has("auth_status") &&
                            !responseObject.get("auth_status").asString().isEmpty()) {
                        response.setAuthStatus(responseObject.get("auth_status").asString());
                    }
                    response.setLockCountdown(responseObject.has("lock_countdown")
                            ? responseObject.get("lock_countdown").asInt() : 0);
                    response.setLockType(responseObject.has("lock_type")
                            ? responseObject.get("lock_type").asString() : "");
                    return response;
                }
            };

    public SmsAuthRequest(SmsAuthParams params,
                          RequestResult.ResponseListener<SmsAuthResponse> listener,
                          RequestResult.FailureListener errorListener) {
        super(listener, errorListener);

        setDomain(params.domain);
        setHeader("Authorization", "OAuth2 " + params.token);

        setBodyParam("app_id", params.appId);
        setBodyParam("app_key", params.appKey);
        setBodyParam("app_ver", params.appVersion);
        setBodyParam("device_id", params.deviceId);

        setRetryPolicy(new SimpleRetryPolicy(5000, 0, 1.0F));
    }

    @Override
    public final SmsAuthResponse parseResponse(String json) throws Exception {
        ParserBuilder builder = new ParserBuilder();
        builder.registerDeserializer(responseDeserializer, SmsAuthResponse.class);
        return builder.build().parse(SmsAuthResponse.class, json);
    }

    @Override
    public final void deliverError(RequestError error) {
        super.deliverError(error);

        AnalyticsTracker analyticsTracker = SmsAuthServices.getAnalytics();
        String url = getUrl();
        // Connection failures are not reported as network errors
        if (!(error instanceof ConnectionError)) {
            NetworkResponse networkResponse = error.networkResponse;
            int statusCode = networkResponse != null ? networkResponse.statusCode : 0;
            HashMap<String, Object> map = new HashMap<>();
            map.put("url_path", Uri.parse(url).getPath());
            map.put("error_code", statusCode);
            ((EventTracker) analyticsTracker.eventTracker).sendEvent("_rpc_error_network", map);
        }
    }

    @Override
    public final void deliverResponse(SmsAuthResponse response) {
        super.deliverResponse(response);

        if (response != null && !"SUCCESS".equals(response.getResultStatus())) {
            AnalyticsTracker analyticsTracker = SmsAuthServices.getAnalytics();
            String url = getUrl();
            String resultStatus = response.getResultStatus();
            HashMap<String, Object> map = new HashMap<>();
            map.put("url_path", Uri.parse(url).getPath());
            map.put("error_code", resultStatus);
            ((EventTracker) analyticsTracker.eventTracker).sendEvent("_rpc_auth_error_api", map);
        }
    }
}
