/*
 * Wraps the system LocationManager to read cached last-known fixes for each provider, and records
 * in two fields whether this package holds fine and coarse location permission. Those fields keep
 * their initial value until checkLocationPermissions is called.
 */
package analytics.internal

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager

@Suppress("DEPRECATION")
internal class LocationHelper(val context: Context) {

    val locationManager: LocationManager? =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    val lastLocation = LastLocationHolder()
    val logger: DebugLogger = DebugLogger()
    var fineLocationPermission = 0
    var coarseLocationPermission = 0

    fun checkLocationPermissions() {
        fineLocationPermission = context.packageManager.checkPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            context.packageName
        )
        coarseLocationPermission = context.packageManager.checkPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            context.packageName
        )
    }

    /**
     * Returns the cached fix without requesting a new one; the result is null when the manager is
     * missing, the provider is disabled or no fix is cached.
     */
    fun getLocationForProvider(provider: String): Location? {
        return if (locationManager != null && locationManager.isProviderEnabled(provider)) {
            locationManager.getLastKnownLocation(provider)
        } else {
            logger.debug("Provider %s not enabled", provider)
            null
        }
    }
}
