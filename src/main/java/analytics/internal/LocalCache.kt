package analytics.internal

import android.content.Context
import android.content.SharedPreferences

/** The analytics engine's shared store of user values (login state, ids) kept in preferences. Written for the project. */
class LocalCache(context: Context) {
    /** The preferences file of the analytics engine. */
    val prefs: SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences("com.valvilio.tech.mobile.analytics", Context.MODE_PRIVATE)

    companion object {
        /** The cache shared by every engine of the process. */
        @JvmStatic
        @Volatile
        var instance: LocalCache? = null
    }
}
