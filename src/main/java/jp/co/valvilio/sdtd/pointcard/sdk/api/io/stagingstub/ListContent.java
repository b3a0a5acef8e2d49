package jp.co.valvilio.sdtd.pointcard.sdk.api.io.stagingstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKClient;

/**
 * Reads the targeting tool's content list ({"data": [{"content_id": …, "content_data": …, "status": …}]}) for the
 * staging requests.
 */
final class ListContent {
    private ListContent() {
    }

    /**
     * The content_data of the entry with the given content_id (a JSON string is parsed), or null when the list has
     * no such entry.
     */
    static JsonElement find(JsonElement root, String contentId) {
        if (root == null || !root.isJsonObject()) {
            return null;
        }
        JsonElement data = root.getAsJsonObject().get("data");
        JsonArray entries = data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
        for (JsonElement element : entries) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            JsonElement id = entry.get(RPCSDKClient.CONTENT_ID);
            if (id == null || !id.isJsonPrimitive() || !contentId.equals(id.getAsString())) {
                continue;
            }
            JsonElement content = entry.get(RPCSDKClient.CONTENT_DATA);
            if (content != null && content.isJsonPrimitive()) {
                return JsonParser.parseString(content.getAsString());
            }
            return content;
        }
        return null;
    }
}
