package analytics.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * A helper class to resolve the intended API endpoint.
 */
internal object EndpointResolver {
    /**
     * Resolve the API endpoint.
     *
     * @param context The context.
     * @return The API endpoint.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getEndpointUrl(context: Context): String {
        // From API 33 the ApplicationInfoFlags overload is used. Older versions take the int-flag
        // form, which is deprecated from that level.
        val ai = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getApplicationInfo(
                context.packageName,
                ApplicationInfoFlagsFactory.create()
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        }
        // An absent key or an empty value falls back to the default endpoint.
        val url = ai.metaData?.getString("com.valvilio.tech.mobile.analytics.RATEndpoint", "") ?: ""
        return url.ifEmpty { "https://events.tracker.example/" }
    }
}
