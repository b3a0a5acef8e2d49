package jp.co.valvilio.sdtd.pointcard.sdk.api.io.stagingstub;

import com.android.volley.Request;
import com.android.volley.Response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKBaseRequest;
import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKClient;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.RPCServiceCampaignResponse;

/**
 * The staging client's campaign list: instead of the fixed production file, the content "bsdk_campaign"
 * (RPCSDKClient.STG_CAMPAIGN) is read from the targeting tool's list (RPCSDKClient.TARGETING_TOOL_LIST_CONTENT) on the
 * client's domain with its token; the entry's content_data holds the same JSON as the production file.
 */
public class TTCampaignRequest extends RPCSDKBaseRequest<RPCServiceCampaignResponse> {
    private TTCampaignRequest(RPCSDKClient sdkClient,
               Response.Listener<RPCServiceCampaignResponse> responseListener,
               Response.ErrorListener errorListener) {
        super(sdkClient, responseListener, errorListener);
        setMethod(Request.Method.GET);
        setUrlPath(RPCSDKClient.TARGETING_TOOL_LIST_CONTENT);
        setQueryParam(RPCSDKClient.CONTENT_ID, RPCSDKClient.STG_CAMPAIGN);
    }

    @Override
    public RPCServiceCampaignResponse parseResponse(String response) throws Exception {
        JsonElement content = ListContent.find(JsonParser.parseString(response), RPCSDKClient.STG_CAMPAIGN);
        return content == null ? null : new Gson().fromJson(content, RPCServiceCampaignResponse.class);
    }

    public static class Builder {
        public TTCampaignRequest build(RPCSDKClient sdkClient,
                        Response.Listener<RPCServiceCampaignResponse> responseListener,
                        Response.ErrorListener errorListener) {
            return new TTCampaignRequest(sdkClient, responseListener, errorListener);
        }
    }
}
