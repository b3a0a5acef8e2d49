package jp.co.valvilio.sdtd.pointcard.sdk.api.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * The point-card SDK's reply with the campaign list (RPCSDKClient.CAMPAIGNS_URL_PROD, RPCServiceCampaignRequest). Parsed with Gson; no caller reads its fields yet, so the whole reply
 * object is kept as it came ({@link #json}) until the screens that read it join the build.
 */
@JsonAdapter(RPCServiceCampaignResponse.Reader.class)
public class RPCServiceCampaignResponse {
    public JsonObject json;

    public JsonObject getJson() {
        return json;
    }

    /** Keeps the reply object as it came. */
    public static final class Reader implements JsonDeserializer<RPCServiceCampaignResponse> {
        @Override
        public RPCServiceCampaignResponse deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            RPCServiceCampaignResponse result = new RPCServiceCampaignResponse();
            result.json = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            return result;
        }
    }
}
