/*
 * Holds image and link strings for several app-close slots, decoded from a JSON string. fromJson
 * returns an all-null instance for null or unparseable input and reports parse failures.
 */
package app.config2

import app.crash.ErrorReporter
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class RemoteConfigAppCloseJson(
    val osaifuAboveImage: String? = null,
    val osaifuAboveLink: String? = null,
    val osaifuUnderImage: String? = null,
    val osaifuUnderLink: String? = null,
    val cardAboveImage: String? = null,
    val cardAboveLink: String? = null,
    val cardUnderImage: String? = null,
    val cardUnderLink: String? = null,
    val deviceMigrationImage: String? = null,
    val deviceMigrationLink: String? = null,
){
    companion object {
        @JvmStatic
        fun fromJson(json: String?): RemoteConfigAppCloseJson {
            return json?.let {
                try {
                    // The default Json instance rejects keys not declared here, so a payload with
                    // one extra field throws and the whole result falls back to all nulls.
                    Json.decodeFromString(serializer(), json)
                } catch (ex: Exception) {
                    ErrorReporter.instance().report(ex)
                    null
                }
            } ?: RemoteConfigAppCloseJson()
        }
    }
}
