package jp.co.valvilio.sdtd.pointcard.sdk.api.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * The point-card SDK's reply with the SDK's dynamic configuration (RPCSDKClient.DYNAMIC_CONFIGS_URL_PROD/STG, MOSConfigRequest). Parsed with Gson; no caller reads its fields yet, so the whole reply
 * object is kept as it came ({@link #json}) until the screens that read it join the build.
 */
@JsonAdapter(MOSConfigResponse.Reader.class)
public class MOSConfigResponse {
    public JsonObject json;

    public JsonObject getJson() {
        return json;
    }

    /** Keeps the reply object as it came. */
    public static final class Reader implements JsonDeserializer<MOSConfigResponse> {
        @Override
        public MOSConfigResponse deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            MOSConfigResponse result = new MOSConfigResponse();
            result.json = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            return result;
        }
    }
}
