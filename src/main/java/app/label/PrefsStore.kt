package app.label

import android.content.Context
import android.content.SharedPreferences

/**
 * Small SharedPreferences helpers of the analytics SDK: named preference files (e.g. "<package>.rat.identifier")
 * and, for the two-argument forms, the SDK's own file [DEFAULT_FILE]. Written for the project (the first commit only
 * imports it).
 */
object PrefsStore {
    /** Log tag for preference problems. */
    const val TAG = "AnalyticsPrefs"

    /** The file of the two-argument forms. */
    const val DEFAULT_FILE = "com.valvilio.esd.sdk.analytics.prefs"

    @JvmStatic
    fun getPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, name: String, key: String, defaultValue: String?): String? =
        getPreferences(context, name).getString(key, defaultValue)

    @JvmStatic
    fun putString(context: Context, name: String, key: String, value: String?) {
        getPreferences(context, name).edit().putString(key, value).apply()
    }

    /** Same as [putString] (stores a setting such as the default endpoint). */
    @JvmStatic
    fun store(context: Context, name: String, key: String, value: String?) = putString(context, name, key, value)

    /** A time or counter from [DEFAULT_FILE]; 0 when absent. */
    @JvmStatic
    fun getLong(context: Context, key: String): Long = getPreferences(context, DEFAULT_FILE).getLong(key, 0L)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) {
        getPreferences(context, DEFAULT_FILE).edit().putLong(key, value).apply()
    }
}
