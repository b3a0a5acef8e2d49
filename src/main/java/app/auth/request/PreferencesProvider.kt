/*
 * Lazily opens a private preferences file once a Context has been supplied.
 */
package app.auth.request

import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * Opens the "r10.id.service" preferences on first access once [context] is set.
 */
class PreferencesProvider {
    var context: Context? = null

    /**
     * Caches the first non-null result; a read while context is still null returns null and tries
     * again on the next read.
     */
    val table: SharedPreferences? by object {
        var preferences: SharedPreferences? = null

        operator fun getValue(anyThis: Any, property: KProperty<*>): SharedPreferences? {
            if (preferences == null) {
                preferences = context?.getSharedPreferences("r10.id.service", Context.MODE_PRIVATE)
            }
            return preferences
        }
    }
}
