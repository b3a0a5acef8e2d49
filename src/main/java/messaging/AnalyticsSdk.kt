package messaging

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent
import java.lang.ref.WeakReference

/**
 * The In-App Messaging client of the app. Written for the project: the first commit only imports it (no message
 * server is reached here). It is configured once at application start ([Companion.configure]); screens register
 * themselves as the host of messages while in front ([registerActivity] / [resume], [unregisterActivity] / [pause]) and
 * log app events ([logEvent], [trackEvent], [track]). Logged events are kept ([loggedEvents]) and handed to the
 * listeners.
 */
class AnalyticsSdk private constructor() {

    private val listeners = ArrayList<InAppMessagingListener>()
    private val events = ArrayList<CustomEvent>()
    private var hostActivity: WeakReference<Activity>? = null

    /** Adds a listener (once). */
    @Synchronized
    fun addListener(listener: InAppMessagingListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /** The activity now hosting messages, or null. */
    val registeredActivity: Activity?
        @Synchronized get() = hostActivity?.get()

    /** Registers [activity] as the host of messages (on resume). */
    fun registerActivity(activity: Activity) {
        val copy = synchronized(this) {
            hostActivity = WeakReference(activity)
            ArrayList(listeners)
        }
        copy.forEach { it.onActivityRegistered(activity.javaClass.simpleName) }
    }

    /** Same as [registerActivity]. */
    fun resume(activity: Activity) = registerActivity(activity)

    /** The host activity leaves the front (on pause). */
    @Synchronized
    fun unregisterActivity() {
        hostActivity = null
    }

    /** Same as [unregisterActivity]. */
    fun pause() = unregisterActivity()

    /** Logs an app event. Ignored until [Companion.configure] has succeeded. */
    fun logEvent(event: CustomEvent) {
        val copy = synchronized(this) {
            if (!configured) {
                Log.d(TAG, "not configured, dropped $event")
                return
            }
            events.add(event)
            while (events.size > MAX_EVENTS) events.removeAt(0)
            ArrayList(listeners)
        }
        Log.d(TAG, event.toString())
        copy.forEach { it.onEventLogged(event) }
    }

    /** Same as [logEvent]. */
    fun trackEvent(event: CustomEvent) = logEvent(event)

    /** Same as [logEvent]. */
    fun track(event: CustomEvent) = logEvent(event)

    /** The events logged so far, oldest first. */
    val loggedEvents: List<CustomEvent>
        @Synchronized get() = ArrayList(events)

    companion object {
        private const val TAG = "InAppMessaging"
        private const val MAX_EVENTS = 100

        /** The one client. */
        @JvmField
        val instance: AnalyticsSdk = AnalyticsSdk()

        /** Gets the log lines of the app's network and SDK code when set (e.g. a debug console); null = not forwarded. */
        @JvmStatic
        var logHandler: ((messages.LogMessage) -> Unit)? = null

        /** Gets every SDK failure (set before [configure]); the app's logger takes an Exception. */
        @JvmStatic
        var exceptionLogger: ((Exception) -> Any?)? = null

        private var hostAppContext: Context? = null
        private var configured = false

        /** The subscription key and config URL given to [configure], or null. */
        @JvmStatic
        var subscriptionKey: String? = null
            private set

        @JvmStatic
        var configUrl: String? = null
            private set

        /**
         * Sets the client up for the app of [context]. A null key / URL means the ones in the app's manifest
         * meta-data ("com.valvilio.tech.mobile.inappmessaging.subscriptionkey" / ".configurl"), if any.
         */
        @JvmStatic
        fun configure(context: Context, subscriptionKey: String?, configUrl: String?) {
            val appCtx = context.applicationContext ?: context
            var key = subscriptionKey
            var url = configUrl
            if (key == null || url == null) {
                val meta = try {
                    appCtx.packageManager.getApplicationInfo(appCtx.packageName, android.content.pm.PackageManager.GET_META_DATA).metaData
                } catch (e: Exception) {
                    null
                }
                if (key == null) key = meta?.getString("com.valvilio.tech.mobile.inappmessaging.subscriptionkey")
                if (url == null) url = meta?.getString("com.valvilio.tech.mobile.inappmessaging.configurl")
            }
            synchronized(instance) {
                hostAppContext = appCtx
                this.subscriptionKey = key
                this.configUrl = url
                configured = true
            }
        }

        /** Undoes [configure]: events are dropped until it runs again. */
        @JvmStatic
        fun reset() {
            synchronized(instance) {
                hostAppContext = null
                subscriptionKey = null
                configUrl = null
                configured = false
                instance.hostActivity = null
                instance.events.clear()
            }
        }

        /** Whether [configure] has succeeded (and no [reset] since). */
        @JvmStatic
        fun isConfigured(): Boolean = synchronized(instance) { configured }

        /** The application context given to [configure], or null. */
        @JvmStatic
        fun getHostAppContext(): Context? = synchronized(instance) { hostAppContext }
    }
}
