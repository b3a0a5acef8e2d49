/*
 * Builds an EventMetaData snapshot from the client's preferences, identifiers, launch info and,
 * when allowed, device location. The login and logout methods, user ID and easyId come from the
 * preference keys that AnalyticsReceiver writes, with a stored userId taking precedence, while
 * appSetId, appSetIdStored and sessionId are copied from the client. Location is read through the
 * helper held by deliveryLazy. launchSource is derived from the intent of the foreground activity
 * referenced in launchInfo.
 */
package analytics.internal

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import app.label.LabelProvider
import java.util.Date

internal class UserDataCollector(private val analytics: AnalyticsClient) {
    fun collect(): EventMetaData = analytics.run {
        val prefs = cache.prefs
        val launchInfo = lifecycleObserver.launchInfo

        EventMetaData().also { data ->
            data.loginMethod = prefs.getString("loginMethod", null)?.let {
                // The stored text must exactly match a constant name, since valueOf throws on any
                // other value.
                EventMetaData.LoginMethod.valueOf(it)
            }
            data.logoutMethod = prefs.getString("logoutMethod", null)?.let {
                EventMetaData.LogoutMethod.valueOf(it)
            }

            val storedUserId = prefs.getString("userId", "")
            val broadcastedUserId = prefs.getString("broadcastedUserId", "")
            // A stored userId wins over the broadcast one: with userId "" and broadcastedUserId
            // "u7" the result is "u7", and two empty values become null below.
            var userId = if (!storedUserId.isNullOrEmpty()) {
                storedUserId
            } else {
                broadcastedUserId
            }
            data.userId = if (userId.isNullOrEmpty()) null else userId
            data.createdDate = createdDate
            prefs.getBoolean("isLoggedIn", false)
            data.appSetId = appSetId
            data.sessionId = sessionId
            data.deviceId = DeviceIdentifier.instance?.deviceId?.takeIf { it.isNotEmpty() }
            data.appSetIdStored = appSetIdStored

            // Location is read only while collection is enabled and the app is in the foreground.
            data.location = if (enabled && lifecycleObserver.inForeground) {
                deliveryLazy.value.run {
                    checkLocationPermissions()
                    // Continues only if coarse permission with an enabled network provider, or
                    // fine permission with an enabled passive provider, is available; otherwise
                    // location is null.
                    if ((coarseLocationPermission == PackageManager.PERMISSION_GRANTED &&
                            locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) ||
                        (fineLocationPermission == PackageManager.PERMISSION_GRANTED
                           &&  locationManager?.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) == true)) {
                        deliveryLazy.value.run {
                            checkLocationPermissions()
                            val location = if (fineLocationPermission == PackageManager.PERMISSION_GRANTED) {
                                getLocationForProvider(LocationManager.PASSIVE_PROVIDER).also {
                                    lastLocation.location = it
                                }
                            } else {
                                logger.debug("Application does not have ACCESS_FINE_LOCATION permission")
                                null
                            }

                            // Fall back to the network provider when there is no fine location from the last hour
                            if (coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                                // With now minus 3,600,000 ms as the cutoff and coarse permission
                                // granted, a passive fix that is 90 minutes old, or a missing one,
                                // is replaced by the network result, and lastLocation takes that
                                // result even when it is null.
                                if (location == null || location.time < Date().time - 3600000L) {
                                    lastLocation.location =
                                        getLocationForProvider(LocationManager.NETWORK_PROVIDER)
                                }
                            } else {
                                logger.debug("Application does not have ACCESS_COARSE_LOCATION permission")
                            }
                            lastLocation.location
                        }
                    } else {
                        null
                    }
                }
            } else {
                null
            }

            data.label = LabelProvider.provider?.getLabel() ?: ""
            data.version = launchInfo.version
            data.launchCount = launchInfo.launchCount
            data.initialLaunchDate = launchInfo.initialLaunchDate
            data.lastLaunchDate = launchInfo.lastLaunchDate
            data.lastUpdateDate = launchInfo.lastUpdateDate
            data.foregroundActivity = launchInfo.foregroundActivity
            data.launchSource = ""
            (data.foregroundActivity?.get()).let { activity: Activity? ->
                if (null != activity && null != activity.intent) {
                    val activityIntent = activity.intent
                    val launchActivityName = lifecycleObserver.launchActivityName
                    val componentName = activityIntent.component?.className ?: ""
                    // The source is external only when the foreground intent names a component
                    // other than the launch activity and carries ACTION_MAIN. For example,
                    // component "a.Alias" against launch name "a.Main" gives external, while a
                    // matching name gives internal.
                    data.launchSource = if (componentName.isNotEmpty() &&
                        !launchActivityName.equals(componentName) &&
                        Intent.ACTION_MAIN == activityIntent.action
                    ) {
                        "external"
                    } else {
                        "internal"
                    }
                } else {
                    data.launchSource = "internal"
                }
            }

            // Null whenever the logout or easyid broadcasts have cleared it.
            data.easyId = prefs.getString("easyId", null)
        }
    }
}
