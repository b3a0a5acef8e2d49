/*
 * Decodes a JSON string into remote-config flags for local-government My Number integration, where
 * parse returns null instead of throwing when input is null or undecodable.
 */
package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.jvm.JvmStatic

/**
 * コンフィグ:自治体マイナンバーに連動した自治体の独自連携対応
 */
@Serializable
@SerialName("jp.belvevio.edyapp.android.remoteconfig.RemoteConfigParseLocalGovernmentMyNumberJson")
data class RemoteConfigParseLocalGovernmentMyNumberJson(
    var isOutsideTargetPeriod: Boolean? = null,
    var isScreenTransition: Boolean? = null,
    var url: String? = null
) {
    companion object {
        @JvmStatic
        fun parse(string: String?): RemoteConfigParseLocalGovernmentMyNumberJson? {
            // Starts null so null input and decode failures share the same return.
            var parsed: RemoteConfigParseLocalGovernmentMyNumberJson? = null
            if (string != null) {
                try {
                    // Default Json rejects unknown keys and malformed text by throwing, which
                    // leaves parsed null.
                    parsed = Json.decodeFromString(serializer(), string)

                } catch (e: Exception) {
                    // パース出来なかった場合は何もしない
                }
            }
            // Missing keys take their null defaults, so a non-null result may still hold null
            // fields.
            return parsed
        }
    }
}
