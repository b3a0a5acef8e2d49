package analytics.internal

import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The flags for reading the app's own manifest meta-data through the API-33 getApplicationInfo overload. Written for
 * the project (the first commit only uses it, in this package).
 */
internal object ApplicationInfoFlagsFactory {
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun create(): PackageManager.ApplicationInfoFlags =
        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
}
