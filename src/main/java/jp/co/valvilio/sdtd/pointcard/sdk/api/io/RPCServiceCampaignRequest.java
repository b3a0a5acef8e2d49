/*
 * Fetches the campaign list with a plain GET to a fixed production URL. The whole body is mapped
 * by a default Gson, without the AutoParcel factory and without RequestUtils.checkJsonError.
 * RPCSDKClient.getCampaign only uses this builder when staging is off and uses TTCampaignRequest
 * otherwise.
 */
package jp.co.valvilio.sdtd.pointcard.sdk.api.io;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.gson.Gson;

import com.google.gson.JsonSyntaxException;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.RPCServiceCampaignResponse;

import org.json.JSONException;

public class RPCServiceCampaignRequest extends
        BaseRequest<RPCServiceCampaignResponse> {

    private RPCServiceCampaignRequest(final int method, final String url,
            final Response.Listener<RPCServiceCampaignResponse> responseListener,
            final Response.ErrorListener errorListener) {
        super(responseListener, errorListener);
        setUrl(url);
        setMethod(method);
    }


    @Override
    public RPCServiceCampaignResponse parseResponse(final String response)
            throws JsonSyntaxException, JSONException, VolleyError {
        Gson gson = new Gson();
        // The raw string is mapped directly, with no JsonObject step first, so a top-level array
        // or error body is not screened here.
        RPCServiceCampaignResponse initResponse = gson.fromJson(response, RPCServiceCampaignResponse.class);
        return initResponse;
    }

    public static class Builder {
        public RPCServiceCampaignRequest build(RPCSDKClient sdkClient,
                final Response.Listener<RPCServiceCampaignResponse> responseListener,
                final Response.ErrorListener errorListener) {

            // sdkClient is not read. The URL ends in "?" and no query parameters are added to it
            // here.
            String url = RPCSDKClient.CAMPAIGNS_URL_PROD;

            return new RPCServiceCampaignRequest(Request.Method.GET, url,
                    responseListener, errorListener);
        }
    }
}
