package analytics.internal

import android.content.Context
import tracking.SessionTracker

/**
 * The analytics tracker of the app process. Written for the project: the first commit only imports it. Creating
 * one (the analytics SDK's init provider does, before Application.onCreate) makes it [instance]; the application
 * then adds its session trackers to [dispatcher].
 */
class RatTracker(context: Context) {
    /** The application context. */
    val context: Context = context.applicationContext ?: context

    /** Session trackers that get every tracked activity. */
    val dispatcher: MutableList<SessionTracker> = java.util.concurrent.CopyOnWriteArrayList()

    /** Sessions started so far. */
    @Volatile
    var sessionCount = 0
        private set

    init {
        instance = this
    }

    /** Tells every session tracker of activity at [nowMillis]; counts a new session when one of them starts it. */
    fun onActivity(nowMillis: Long = System.currentTimeMillis()) {
        var newSession = false
        for (t in dispatcher) {
            if (t.touch(nowMillis)) newSession = true
        }
        if (newSession) sessionCount++
    }

    companion object {
        /** The tracker of this process, or null before it was created. */
        @JvmStatic
        @Volatile
        var instance: RatTracker? = null
    }
}
