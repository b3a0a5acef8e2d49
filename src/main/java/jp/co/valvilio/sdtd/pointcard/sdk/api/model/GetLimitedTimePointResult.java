package jp.co.valvilio.sdtd.pointcard.sdk.api.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * The point-card SDK's reply with the member's limited-time points (GET engine/api/MemberInformation/GetLimitedTimePoint/20170516, GetLimitedTimePointRequest). Parsed with Gson; no caller reads its fields yet, so the whole reply
 * object is kept as it came ({@link #json}) until the screens that read it join the build.
 */
@JsonAdapter(GetLimitedTimePointResult.Reader.class)
public class GetLimitedTimePointResult {
    public JsonObject json;

    public JsonObject getJson() {
        return json;
    }

    /** Keeps the reply object as it came. */
    public static final class Reader implements JsonDeserializer<GetLimitedTimePointResult> {
        @Override
        public GetLimitedTimePointResult deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            GetLimitedTimePointResult result = new GetLimitedTimePointResult();
            result.json = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            return result;
        }
    }
}
