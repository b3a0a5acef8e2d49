package analytics

import com.valvilio.tech.mobile.analytics.Event

/**
 * The analytics engine of the process as the SDK's public side sees it. Written for the project (the first commit only
 * imports it): the init provider sets [instance] to the engine it creates; [Event.track] hands events to it.
 */
abstract class AnalyticsBase {
    /** Hands the event to the engine's trackers. */
    abstract fun track(event: Event)

    /** Enables or disables the engine. */
    abstract fun setEnabled(isEnabled: Boolean)

    /** Enables or disables page-visit tracking of activities. */
    abstract fun setLifecycleTracking(isEnabled: Boolean)

    /** Allows the tracking cookies for every host or not. */
    abstract fun setCookieDebug(allowAllDebug: Boolean)

    /** Sets the logged-in state of the user. */
    abstract fun setLoggedIn(isLoggedIn: Boolean)

    /** Clears the tracking cookies. */
    abstract fun clearCookies()

    /** Starts a new session id. */
    abstract fun resetSessionId()

    /** The app went to the background: the next events belong to a new session. */
    open fun onSessionEnded() {
        resetSessionId()
    }

    /** Every activity is gone: the next launch starts a new session. */
    open fun onActivitiesDestroyed() {
        resetSessionId()
    }

    companion object {
        /** The engine of this process, or null before the init provider ran. */
        @JvmStatic
        @Volatile
        var instance: AnalyticsBase? = null
    }
}
