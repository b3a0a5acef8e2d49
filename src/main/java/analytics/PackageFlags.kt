package analytics

import analytics.internal.ApplicationInfoFlagsFactory
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi

/** Flags for reading the app's own manifest meta-data (API 33 overload). Written for the project. */
object PackageFlags {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun metaDataFlags(): PackageManager.ApplicationInfoFlags = ApplicationInfoFlagsFactory.create()
}
