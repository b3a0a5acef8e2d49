/*
 * Sets up process-wide state once when the application starts: Conscrypt becomes the first
 * security provider, the instance is published through the companion field, and a UUID is stored
 * in preferences the first time. It then creates notification channels, configures the Adjust SDK
 * and lifecycle callbacks, and registers an analytics event with RatTracker. It also checks the
 * two charge-related scheduled jobs, rescheduling any one whose estimated next run has passed by
 * more than its threshold resource. In-App Messaging is configured last; if that throws, the SDK
 * is reset, the failure is logged and onCreate returns before a listener is added.
 */
package jp.belvevio.edyapp.android.application

import app.analytics.params.AnalyticsEvent
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.AutoChargeSettings
import app.charge.NotificationHelper
import app.config2.RemoteConfigManager
import app.display.SecureWindowCallbacks
import app.edy.errors.ApplicationShareInfo
import app.edy.errors.EdyExceptionLogger
import app.ltv.LtvTracker
import analytics.internal.RatTracker
import analytics.internal.RatTrackerException
import android.content.Context
import autocharge.schedule.ChargeScheduler
import base.BaseApplication
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import messaging.AnalyticsSdk
import messaging.InAppMessagingListener
import org.conscrypt.Conscrypt
import sdkerrors.InitError
import java.security.Security
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executor

open class EdyApplication : BaseApplication() {
    lateinit var appComponent: ApplicationShareInfo

    final override fun onCreate() {
        super.onCreate()
        // Inserting at position 1 makes Conscrypt the most preferred provider, so later lookups
        // that do not name a provider resolve to it first.
        Security.insertProviderAt(Conscrypt.newProvider(), 1)
        // Set before the remaining steps, so code reached from them through the companion field
        // already finds this instance.
        instance = this
        appComponent = ApplicationShareInfo()

        val appPrefs = AppPrefs.getInstance(applicationContext)
        val uuidManipulator = AppPrefs.PrefKey.UUID.manipulator
        // A UUID is written only when none is stored, so the same identifier is kept across later
        // launches.
        if ((uuidManipulator[appPrefs] as String?) == null) {
            val uuid = UUID.randomUUID().toString()
            uuidManipulator.set(uuid, appPrefs)
        }

        // Every ChannelType value has its channel ensured on each start-up, not only on first
        // install.
        for (ct in NotificationHelper.ChannelType.values()) {
            NotificationHelper.ensureChannel(this, ct)
        }

        val ln = LogLevel.ASSERT
        val keyWords = LtvTracker.keyWords
        val adjustConfig = AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production")
        adjustConfig.setLogLevel(ln)
        // The secret id is 1, and the four parts are the first four LtvTracker.keyWords parsed
        // with toLong. An entry that is not a whole number throws NumberFormatException, and fewer
        // than four entries throws an index error.
        adjustConfig.setAppSecret(
            1,
            keyWords[0].toLong(),
            keyWords[1].toLong(),
            keyWords[2].toLong(),
            keyWords[3].toLong()
        )
        Adjust.onCreate(adjustConfig)
        registerActivityLifecycleCallbacks(LtvTracker.AdjustLifecycleCallbacks())

        val mainExecutor: Executor = RemoteConfigManager.mainExecutor
        val remoteConfigManager = RemoteConfigManager.SingletonHolder.INSTANCE
        registerActivityLifecycleCallbacks(SecureWindowCallbacks())

        // Throws RatTrackerException when RatTracker.instance is null, which ends onCreate before
        // the schedule checks and messaging setup run.
        registerTracker()

        checkNextAutoChargeConfig()
        checkNextNotificationConfig()

        AnalyticsSdk.exceptionLogger = EdyExceptionLogger()
        val context: Context = applicationContext

        // On failure the error goes to the exception logger assigned just above, with code 0.
        // Because of the return, no messaging listener is added.
        try {
            AnalyticsSdk.Companion.configure(context, null, null)
        } catch (th: Exception) {
            AnalyticsSdk.Companion.reset()
            val exceptionLogger =
                AnalyticsSdk.exceptionLogger
            exceptionLogger?.invoke(
                InitError("In-App Messaging configuration failed", th, 0)
            )
            return
        }
        val messagingListener = MessagingListener()
        AnalyticsSdk.instance.addListener(messagingListener)
    }

    inner class MessagingListener : InAppMessagingListener {

    }

    private fun registerTracker() {
        val tracker = RatTracker.instance
            ?: throw RatTrackerException("RatTracker not initialized")
        tracker.dispatcher.add(AnalyticsEvent())
    }

    // Reschedules the auto charge when its next run is overdue beyond the threshold.
    private fun checkNextAutoChargeConfig() {
        if (!AutoChargeSettings.isAutoChargeEnabled(this)) {
            return
        }
        val imp = ChargeScheduler.ChargeJob.AUTO_CHARGE
        val nextEstimatedSchedule = imp.getNextEstimatedSchedule(this)
        if (AppUtils.isEmpty(nextEstimatedSchedule)) {
            return
        }
        // millis stays 0 when parsing fails, and the 0 check below then skips rescheduling.
        var millis = 0L
        try {
            val simpleDateFormat =
                SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault())
            millis = simpleDateFormat.parse(nextEstimatedSchedule)!!.time
        } catch (ex: ParseException) {
            // an unparsable schedule is left as it is
        }
        // The threshold is compared with a difference in milliseconds. Example: now 5,000,000 ms
        // after the parsed time with a threshold of 3,600,000 reschedules the job. At 3,000,000 ms
        // past, the job is left alone. A schedule still in the future gives a negative difference
        // and is never rescheduled.
        if (millis != 0L && Calendar.getInstance().timeInMillis - millis > resources.getInteger(
                jp.belvevio.edyapp.android.R.integer.auto_charge_missing_alarm_ignore_threshold
            )
        ) {
            ChargeScheduler.rescheduleAll(this, imp)
        }
    }

    // Reschedules the minimum balance notification when its next run is overdue beyond the threshold.
    private fun checkNextNotificationConfig() {
        val appPrefs =
            AppPrefs.getInstance(this)
        // The cast to Boolean throws if the stored value is null or of another type.
        val flag = AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.manipulator[appPrefs] as Boolean
        if (!flag) {
            return
        }
        val job = ChargeScheduler.ChargeJob.MINIMUM_BALANCE_NOTIFICATION
        val nextEstimatedSchedule = job.getNextEstimatedSchedule(this)
        if (AppUtils.isEmpty(nextEstimatedSchedule)) {
            return
        }
        var millis = 0L
        try {
            val simpleDateFormat =
                SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault())
            millis = simpleDateFormat.parse(nextEstimatedSchedule)!!.time
        } catch (ex: ParseException) {
            // an unparsable schedule is left as it is
        }
        // Same rule as the auto charge check, but measured against this job's own threshold
        // resource.
        if (millis != 0L && Calendar.getInstance().timeInMillis - millis > resources.getInteger(
                jp.belvevio.edyapp.android.R.integer.minimum_balance_notification_missing_alarm_ignore_threshold
            )
        ) {
            ChargeScheduler.rescheduleAll(this, job)
        }
    }

    companion object {
        @JvmField
        var instance: EdyApplication? = null
    }
}
