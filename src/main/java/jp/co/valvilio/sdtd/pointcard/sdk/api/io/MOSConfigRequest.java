/*
 * Fetches the dynamic configuration from an absolute URL. Builder picks that URL from the client's
 * staging flag. The class extends BaseRequest directly, so it never calls setDomain or setToken
 * the way the point requests do. Responses still pass through RequestUtils.checkJsonError before
 * Gson maps them onto MOSConfigResponse.
 */
package jp.co.valvilio.sdtd.pointcard.sdk.api.io;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.gson.JsonSyntaxException;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.MOSConfigResponse;

class MOSConfigRequest extends
        BaseRequest<MOSConfigResponse> {
    private MOSConfigRequest(final String url,
            final Response.Listener<MOSConfigResponse> responseListener,
            final Response.ErrorListener errorListener) {
        super(responseListener, errorListener);
        setMethod(Request.Method.GET);
        setUrl(url);
    }

    @Override
    public MOSConfigResponse parseResponse(final String response)
            throws JsonSyntaxException, VolleyError {
        JsonObject responseRootItem = JsonParser.parseString(response).getAsJsonObject();
        // There is no RPCSDKBaseRequest rewrapping here, so an RPCSDKException thrown here keeps a
        // null request and response.
        RequestUtils.checkJsonError(responseRootItem);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(responseRootItem, MOSConfigResponse.class);
    }

    public static class Builder {
        public MOSConfigRequest build(RPCSDKClient sdkClient,
                final Response.Listener<MOSConfigResponse> responseListener,
                final Response.ErrorListener errorListener) {

            String url = RPCSDKClient.DYNAMIC_CONFIGS_URL_PROD;
            // If staging is true, the staging config URL replaces the production default; if
            // false, the production URL stays.
            if (sdkClient.getStaging()) {
                url = RPCSDKClient.DYNAMIC_CONFIGS_URL_STG;
            }

            return new MOSConfigRequest(url, responseListener, errorListener);
        }
    }
}
