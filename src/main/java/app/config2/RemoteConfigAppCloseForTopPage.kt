/*
 * Holds a display flag and URL decoded from a JSON string; fromJson returns an all-null instance
 * when the input is null or fails to parse, and reports any parse error.
 */
package app.config2

import app.crash.ErrorReporter
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class RemoteConfigAppCloseForTopPage(
    val isDisplayFlagForAppClose: Boolean? = null,
    val url: String? = null,
) {
    companion object {
        @JvmStatic
        fun fromJson(json: String?): RemoteConfigAppCloseForTopPage {
            return json?.let {
                try {
                    Json.decodeFromString(serializer(), json)
                } catch (ex: Exception) {
                    ErrorReporter.instance().report(ex)
                    // Returning null here makes the elvis below supply the default instance.
                    null
                }
            } ?: RemoteConfigAppCloseForTopPage()
        }
    }
}
