/*
 * Fetches the banner list with a GET to a fixed URL and maps the JSON body onto BannerListResponse
 * using Gson with the AutoParcel type adapter factory. The only way to build one is through
 * Builder, because the constructor is private. Unlike the point requests, parseResponse never
 * calls RequestUtils.checkJsonError.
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
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.BannerListResponse;

import org.json.JSONException;

class BannerListRequest extends
        BaseRequest<BannerListResponse> {
    private BannerListRequest(final int method, final String url,
            final Response.Listener<BannerListResponse> responseListener,
            final Response.ErrorListener errorListener) {
        super(responseListener, errorListener);
        setUrl(url);
        setMethod(method);
    }

    @Override
    public BannerListResponse parseResponse(final String response)
            throws JsonSyntaxException, JSONException,
            VolleyError {
        // The root must be a JSON object. If the body is an array or a primitive, getAsJsonObject
        // throws IllegalStateException.
        JsonObject responseRootItem = JsonParser.parseString(response).getAsJsonObject();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The factory lets Gson create the AutoParcel-based model classes.
        gsonBuilder.registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(responseRootItem, BannerListResponse.class);
    }

    public static class Builder {
        public BannerListRequest build(RPCSDKClient sdkClient,
                final Response.Listener<BannerListResponse> responseListener,
                final Response.ErrorListener errorListener) {

            // sdkClient is not read, so the production URL is used every time;
            // RPCSDKClient.getBanner only calls this builder when staging is off.
            String url = RPCSDKClient.BANNER_URL_PROD;

            return new BannerListRequest(Request.Method.GET, url,
                    responseListener, errorListener);
        }
    }
}
