/*
 * Checks a parsed response for two error shapes and throws RPCSDKException for either; otherwise
 * it returns normally.
 */
package jp.co.valvilio.sdtd.pointcard.sdk.api.io;

import com.android.volley.VolleyError;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class RequestUtils {

    public static void checkJsonError(JsonObject responseJsonObj) throws VolleyError {
        // Both keys must be present; a body with only "error" passes.
        if(responseJsonObj.has("error") && responseJsonObj.has("error_description")) {
            throw new RPCSDKException(responseJsonObj.get("error").getAsString(), responseJsonObj.get("error_description").getAsString());
        } else if (responseJsonObj.has("data")) {
            JsonElement j = responseJsonObj.get("data");
            // Only the first element of a non-empty "data" array is checked; an empty array or a
            // non-array value passes.
            if(j.isJsonArray() && j.getAsJsonArray().size() != 0) {
                j = j.getAsJsonArray().get(0);
                if(j.isJsonObject() && j.getAsJsonObject().has("result_code")) {
                    final String resultCode = j.getAsJsonObject().get("result_code").getAsString();
                    // A result_code of "0" or numeric 0 passes, while 3 throws with code "3" and
                    // message "PointAPI invalid result code: 3".
                    if(!"0".equals(resultCode)) {
                        throw new RPCSDKException(resultCode, "PointAPI invalid result code: " + resultCode);
                    }
                }
            }
        }
    }
}
