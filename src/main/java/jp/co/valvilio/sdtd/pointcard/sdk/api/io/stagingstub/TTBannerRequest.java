package jp.co.valvilio.sdtd.pointcard.sdk.api.io.stagingstub;

import com.android.volley.Request;
import com.android.volley.Response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKBaseRequest;
import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKClient;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.BannerListResponse;

/**
 * The staging client's banner list: instead of the fixed production file, the content "bsdk_banner"
 * (RPCSDKClient.STG_BANNER) is read from the targeting tool's list (RPCSDKClient.TARGETING_TOOL_LIST_CONTENT) on the
 * client's domain with its token; the entry's content_data holds the same JSON as the production file.
 */
public class TTBannerRequest extends RPCSDKBaseRequest<BannerListResponse> {
    private TTBannerRequest(RPCSDKClient sdkClient,
               Response.Listener<BannerListResponse> responseListener,
               Response.ErrorListener errorListener) {
        super(sdkClient, responseListener, errorListener);
        setMethod(Request.Method.GET);
        setUrlPath(RPCSDKClient.TARGETING_TOOL_LIST_CONTENT);
        setQueryParam(RPCSDKClient.CONTENT_ID, RPCSDKClient.STG_BANNER);
    }

    @Override
    public BannerListResponse parseResponse(String response) throws Exception {
        JsonElement content = ListContent.find(JsonParser.parseString(response), RPCSDKClient.STG_BANNER);
        return content == null ? null : new Gson().fromJson(content, BannerListResponse.class);
    }

    public static class Builder {
        public TTBannerRequest build(RPCSDKClient sdkClient,
                        Response.Listener<BannerListResponse> responseListener,
                        Response.ErrorListener errorListener) {
            return new TTBannerRequest(sdkClient, responseListener, errorListener);
        }
    }
}
