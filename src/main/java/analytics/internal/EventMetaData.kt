package analytics.internal

import android.app.Activity
import android.location.Location
import java.lang.ref.WeakReference
import java.util.Date

/**
 * The user and app state sent along with an event: filled by UserDataCollector from the engine's cache, the launch
 * information and the client's ids. Written for the project.
 */
class EventMetaData {
    /** How the user logged in (stored by name from the login broadcast). */
    enum class LoginMethod { PASSWORD_INPUT, ONE_TAP_LOGIN, OTHER }

    /** How the user logged out (stored by name from the logout broadcast). */
    enum class LogoutMethod { LOCAL, GLOBAL, OTHER }

    var loginMethod: LoginMethod? = null
    var logoutMethod: LogoutMethod? = null
    var userId: String? = null
    var easyId: String? = null
    var createdDate: Date? = null
    var appSetId: String? = null
    var appSetIdStored: String? = null
    var sessionId: String? = null
    var deviceId: String? = null
    var location: Location? = null
    var label: String = ""
    var version: String? = null
    var launchCount: Int = 0
    var initialLaunchDate: Date? = null
    var lastLaunchDate: Date? = null
    var lastUpdateDate: Date? = null
    var foregroundActivity: WeakReference<Activity>? = null
    var launchSource: String = ""

    /** The app version the event is sent with (the launch label). */
    val appVersion: String?
        get() = version
}
