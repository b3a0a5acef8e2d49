/*
 * Builds an authenticated GET for the member's point balance. The domain and token come from the
 * client through the base constructor, and only the path is set here. Parsing turns the body into
 * a JsonObject, screens it for API errors, and then maps it with Gson.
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

import jp.co.valvilio.sdtd.pointcard.sdk.api.model.GetPointResult;

class GetPointRequest extends RPCSDKBaseRequest<GetPointResult> {
    public GetPointRequest(final RPCSDKClient sdkClient,
                        final Response.Listener<GetPointResult> listener,
                        final Response.ErrorListener errorListener) {

        super(sdkClient, listener, errorListener);
        setMethod(Request.Method.GET);

        String place = "engine";
        String action = "GetPoint";
        String version = "20160519";
        // This gives "engine/api/MemberInformation/GetPoint/20160519", which matches
        // RPCSDKClient.PATH_GET_POINT.
        String uri = place + "/api/MemberInformation/" + action + "/" + version;

        setUrlPath(uri);
    }

    @Override
    public GetPointResult parseResponse(String response)
            throws JsonSyntaxException, VolleyError {
        JsonObject responseRootItem = JsonParser.parseString(response).getAsJsonObject();
        // This throws for an error/error_description pair or a nonzero result_code; the base class
        // then rebuilds the exception with this request attached.
        RequestUtils.checkJsonError(responseRootItem);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(responseRootItem, GetPointResult.class);
    }
}
