/*
 * Reads the stored launch history when it is built, updates it for the current launch, and keeps
 * the values read in a `LaunchInfo` snapshot. It also decides whether this run is a first launch
 * or a version change by comparing the stored version with the current label. The inner
 * `LifecycleCallbacks` reads those flags and its own activity counters to track launch, install,
 * update, visit and end-of-session events, and to record the foreground activity. `inForeground`,
 * `isFirstLaunch`, `isUpdate` and `visitTrackingEnabled` are shared between the outer class and
 * the callbacks.
 */
package analytics.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.label.LabelProvider
import app.label.PrefsStore
import app.logging2.TaggedLogger
import com.valvilio.tech.mobile.analytics.Event
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Use this class to monitor the lifecycle of the hosting app.
 */
internal class AppLaunchMonitor(context: Context) {

    /**
     * Inner class instance, so the callbacks read and clear this monitor's flags and write to its
     * `launchInfo`.
     */
    internal val lifecycleCallbacks: LifecycleCallbacks = LifecycleCallbacks()

    /**
     * Whether the app is in the foreground.
     */
    var inForeground: Boolean = false

    /**
     * Holds the values as they were stored before this launch updated them, so its `launchCount`
     * is the count from before this launch.
     */
    val launchInfo: LaunchInfo
    /**
     * Cleared by the first foreground start, so the first-launch events are tracked once per
     * instance.
     */
    var isFirstLaunch: Boolean = false
    // Flag to make sure _rem_update is only called when there is an update.
    var isUpdate: Boolean = false
    // Check if visiting should be tracked.
    var visitTrackingEnabled: Boolean = true

    /**
     * Class name of the package's launch intent component, or an empty string when any step of the
     * lookup yields null.
     */
    internal val launchActivityName: String

    /**
     * Every `now` fallback below reuses this one `Date`, which lets the first-launch check compare
     * against it.
     */
    init {
        val now = Date()
        val version = LabelProvider.provider?.getLabel()
        var activityClassName = ""
        context.packageName?.let { packageName ->
            context.packageManager.getLaunchIntentForPackage(packageName)?.let { intent ->
                intent.component?.className?.let {
                    activityClassName = it
                }
            }
        }
        launchActivityName = activityClassName

        // A stored value of -1 is treated as no record, and `now` is used instead.
        val initialLaunchTime = PrefsStore.getLong(context, "initialLaunchDate")
        val initialLaunchDate = if (initialLaunchTime == -1L) {
            now
        } else {
            Date(initialLaunchTime)
        }

        val lastUpdateTime = PrefsStore.getLong(context, "lastUpdateDate")
        val lastUpdateDate = if (lastUpdateTime == -1L) {
            now
        } else {
            Date(lastUpdateTime)
        }

        val lastLaunchTime = PrefsStore.getLong(context, "lastLaunchDate")
        val lastLaunchDate = if (lastLaunchTime == -1L) {
            now
        } else {
            Date(lastLaunchTime)
        }

        // A value of another type under this key makes `getInt` throw, and the count then starts
        // from 0.
        val launches = try {
            context.getSharedPreferences(
                "com.valvilio.esd.sdk.analytics.launchInformation", Context.MODE_PRIVATE)
                    .getInt("lastVersionLaunches", 0)
        } catch (e: ClassCastException) {
            TaggedLogger(PrefsStore.TAG).debug("There is a preference with this name that is not an int.", e)
            0
        }

        var lastVersion = PrefsStore.getString(context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "lastVersion", null)
        // With no stored version, the current label is stored and used as the last version, so a
        // fresh install is not counted as an update.
        if (lastVersion == null && version != null) {
            lastVersion = version
            PrefsStore.putString(context, "com.valvilio.esd.sdk.analytics.launchInformation",
                    "lastVersion", version)
        }

        launchInfo = LaunchInfo(
                lastVersion, launches, initialLaunchDate, lastLaunchDate, lastUpdateDate)

        // This is true only when no initial date was stored, because only then is
        // `initialLaunchDate` the same `now`.
        isFirstLaunch = initialLaunchDate == now
        if (isFirstLaunch) {
            PrefsStore.putLong(context, "initialLaunchDate", now.time)
        }

        // Example: stored "1.0" and current "1.1" give true, the count is reset to 1 and the
        // update date is set. A null current label also gives true when a version is stored, but
        // then nothing in that branch is written.
        isUpdate = lastVersion != version
        if (isUpdate) {
            version?.let {
                PrefsStore.putString(context, "com.valvilio.esd.sdk.analytics.launchInformation",
                        "lastVersion", it)
                PrefsStore.putLong(context, "lastUpdateDate", now.time)
                PrefsStore.getPreferences(context, "com.valvilio.esd.sdk.analytics.launchInformation").edit().run {
                    this.putInt("lastVersionLaunches", 1)
                    this.apply()
                }
            }
        } else {
            // Same version: the count read above goes up by one, for example 4 becomes 5.
            PrefsStore.getPreferences(context, "com.valvilio.esd.sdk.analytics.launchInformation").edit().run {
                this.putInt("lastVersionLaunches", launches + 1)
                this.apply()
            }
        }
        PrefsStore.putLong(context, "lastLaunchDate", now.time)

        (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(
            lifecycleCallbacks)
    }
    internal inner class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        /**
         * Treats the case when an activity is started.
         *
         * @param activity activity that was started.
         */
        override fun onActivityStarted(activity: Activity) {
            // Starts and stops are counted separately. Example: start A, start B and stop A give 2
            // > 1, so the app stays in the foreground. Stopping B then gives 2 > 2, which is
            // false.
            startedActivities++

            launchInfo.foregroundActivity = WeakReference(activity)

            // Only a start that arrives while the app is in the background tracks events. Each
            // flag is cleared after its events are tracked, so the first-launch and update events
            // fire once. Either case also tracks `_rem_install`.
            if (!inForeground) {
                if (isFirstLaunch) {
                    Event("_rem_init_launch", null).track()
                    Event("_rem_install", null).track()
                    isFirstLaunch = false
                }

                if (isUpdate) {
                    Event("_rem_update",null).track()
                    Event("_rem_install", null).track()
                    isUpdate = false
                }

                Event("_rem_launch", null).track()
                inForeground = true
            }

            // Signal that a new activity has been started, so the next resume tracks _rem_visit.
            startedSinceResume = true
        }

        /**
         * Treats the case when an activity is resumed.
         *
         * @param activity activity that was resumed.
         */
        override fun onActivityResumed(activity: Activity) {
            // Both start and resume set the reference, so it follows whichever activity came
            // forward last.
            launchInfo.foregroundActivity = WeakReference(activity)

            // A resume that has no start before it, such as returning from a paused state, tracks
            // no visit.
            if (visitTrackingEnabled && startedSinceResume) {
                // A non-numeric `ref_acc` or `ref_aid` makes `toInt` throw. The exception is
                // logged and the result becomes null, which tracks a plain visit.
                val referralDetails = activity.intent.data?.let { uri ->
                    try {
                        ReferralDetails(
                            uri.getQueryParameter("ref") ?: "",
                            uri.getQueryParameter("ref_acc")?.toInt() ?: -1,
                            uri.getQueryParameter("ref_aid")?.toInt() ?: -1,
                            uri.getQueryParameter("ref_link") ?: "",
                            uri.getQueryParameter("ref_comp") ?: "",
                            ReferralParams.extraParameters(uri)
                        )
                    } catch (e: Exception) {
                        InternalLogger().error("Failed to parse uri to referral details.", e)
                        null
                    }
                }
                // Referral data is attached only when both ids are positive. Example: `ref_acc=5`
                // with `ref_aid` missing gives -1, so a plain `_rem_visit` is tracked.
                if (referralDetails != null && referralDetails.refAccount > 0 && referralDetails.refAppId > 0) {
                    Event("_rem_visit",  mapOf("ref_model" to referralDetails)).track()
                } else {
                    Event("_rem_visit",null).track()
                }
            }
            // This is cleared on every resume, so at most one visit is tracked per start.
            startedSinceResume = false
        }

        /**
         * Treats the case when an activity is stopped.
         *
         * @param activity activity that was stopped.
         */
        override fun onActivityStopped(activity: Activity) {
            // Ends the session once stops catch up with starts.
            stoppedActivities++
            inForeground = startedActivities > stoppedActivities
            if (!inForeground) {
                Event("_rem_end_session", null).track()
                SessionTracker.instance?.onSessionEnded()
            }

            // The reference is cleared only if it still points at the stopped activity, so a
            // reference set by a later start or resume is kept.
            if (launchInfo.foregroundActivity?.get() == activity) {
                launchInfo.foregroundActivity = null
            }
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdActivities++
        }
        override fun onActivityDestroyed(activity: Activity) {
            // All activities count as destroyed once destroys reach or pass creates. Example: 3
            // created and 3 destroyed notifies the session tracker.
            destroyedActivities++
            val allActivitiesDestroyed = createdActivities <= destroyedActivities
            if (allActivitiesDestroyed) {
                SessionTracker.instance?.onActivitiesDestroyed()
            }
        }

        /**
         * Stores the number of created activities.
         */
        var createdActivities = 0

        /**
         * Stores the number of started activities.
         */
        var startedActivities = 0

        /**
         * Stores the number of stopped activities.
         */
        var stoppedActivities = 0

        /**
         * Stores the number of destroyed activities.
         */
        var destroyedActivities = 0

        /**
         * Set when an activity starts, so that only a resume following a start tracks a
         * _rem_visit event; a resume from back navigation does not.
         */
        var startedSinceResume = false
    }

    /**
     * Launch history read at construction time, plus a mutable foreground-activity reference.
     */
    internal class LaunchInfo(
            val version: String?,
            val launchCount: Int,
            val initialLaunchDate: Date,
            val lastLaunchDate: Date,
            val lastUpdateDate: Date) {

        /**
         * A weak reference, so the activity is not kept alive by this snapshot, and `get()` can
         * return null after the activity is collected.
         */
        var foregroundActivity: WeakReference<Activity>? = null

    }
}
