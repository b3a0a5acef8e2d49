package app.label

import android.os.Build
import org.json.JSONObject

/**
 * Describes the platform the app runs on for the analytics install event ("app_info"): a JSON text
 * with the OS name, its API level and release.
 */
object SdkInfoProvider {
    @JvmStatic
    fun getAppInfo(): String =
        JSONObject()
            .put("platform", "Android")
            .put("sdk_int", Build.VERSION.SDK_INT)
            .put("release", Build.VERSION.RELEASE ?: "")
            .toString()
}
