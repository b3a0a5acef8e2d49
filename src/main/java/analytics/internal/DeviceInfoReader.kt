package analytics.internal

import android.content.Context
import android.os.Build
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the device details the analytics install event carries (SdkStaticInfo.sdkInfo), one key at a
 * time; a key with no value on this device reads as null.
 */
internal object DeviceInfoReader {
    object Keys {
        const val MANUFACTURER = "manufacturer"
        const val MODEL = "model"
        const val OS_VERSION = "os_version"
        const val API_LEVEL = "api_level"
        const val LOCALE = "locale"
        const val TIME_ZONE = "time_zone"
        const val SCREEN_DENSITY = "screen_density"

        /** Every key, in the order they are read. */
        @JvmField
        val ALL: List<String> = listOf(MANUFACTURER, MODEL, OS_VERSION, API_LEVEL, LOCALE, TIME_ZONE, SCREEN_DENSITY)
    }

    fun read(context: Context, key: String): Any? = when (key) {
        Keys.MANUFACTURER -> Build.MANUFACTURER
        Keys.MODEL -> Build.MODEL
        Keys.OS_VERSION -> Build.VERSION.RELEASE
        Keys.API_LEVEL -> Build.VERSION.SDK_INT
        Keys.LOCALE -> Locale.getDefault().toString()
        Keys.TIME_ZONE -> TimeZone.getDefault().id
        Keys.SCREEN_DENSITY -> context.resources?.displayMetrics?.densityDpi
        else -> null
    }
}
