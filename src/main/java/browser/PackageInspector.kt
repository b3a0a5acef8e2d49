package browser

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.browser.customtabs.CustomTabsService
import net.openid.appauth.browser.BrowserDescriptor

/**
 * Looks at an installed browser package: its package info (with signatures, which identify the
 * browser) and whether it offers Custom Tabs, giving AppAuth's description of it.
 */
class PackageInspector(private val packageManager: PackageManager) {

    /** The package's info with its signatures, or null when it is not installed. */
    @Suppress("DEPRECATION")
    fun packageInfo(packageName: String): PackageInfo? = try {
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** True when the package serves Custom Tabs. */
    fun supportsCustomTabs(packageName: String): Boolean =
        packageManager.queryIntentServices(
            Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName), 0
        ).isNotEmpty()

    /** AppAuth's description of the browser: package, signatures, version, Custom Tabs or not. */
    fun describe(info: PackageInfo): BrowserDescriptor = BrowserDescriptor(info, supportsCustomTabs(info.packageName))
}
