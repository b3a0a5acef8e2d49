/*
 * Builds an authenticated GET for the member's limited-time points. The RPCSDKBaseRequest
 * constructor sets the domain and OAuth2 header from the client, and this class adds only the
 * relative path. The response is parsed as a JsonObject, checked by RequestUtils.checkJsonError,
 * and then mapped by Gson.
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

import jp.co.valvilio.sdtd.pointcard.sdk.api.model.GetLimitedTimePointResult;

class GetLimitedTimePointRequest extends RPCSDKBaseRequest<GetLimitedTimePointResult> {
    public GetLimitedTimePointRequest(final RPCSDKClient sdkClient,
                          final Response.Listener<GetLimitedTimePointResult> listener,
                          final Response.ErrorListener errorListener) {

        super(sdkClient, listener, errorListener);
        setMethod(Request.Method.GET);

        String place = "engine";
        String action = "GetLimitedTimePoint";
        String version = "20170516";
        // This resolves to "engine/api/MemberInformation/GetLimitedTimePoint/20170516", the same
        // value as RPCSDKClient.PATH_GET_LIMITED_TIME_POINT, so the two must change together.
        String uri = place + "/api/MemberInformation/" + action + "/" + version;

        setUrlPath(uri);
    }

    @Override
    public GetLimitedTimePointResult parseResponse(String response)
            throws JsonSyntaxException, VolleyError {
        JsonObject responseRootItem = JsonParser.parseString(response).getAsJsonObject();
        // This runs before mapping, so an error body or a nonzero result_code is thrown as
        // RPCSDKException rather than mapped into a result.
        RequestUtils.checkJsonError(responseRootItem);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(responseRootItem, GetLimitedTimePointResult.class);
    }
}
