package analytics.internal

import android.content.Context
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.analytics.rat.RatTrackerFactory
import org.json.JSONObject
import tracking.SessionTracker

/**
 * The analytics tracker of the app process. Written for the project: the first commit only imports it. Creating
 * one (the analytics SDK's init provider does, before Application.onCreate) makes it [instance]; the application
 * then adds its session trackers to [dispatcher]. Built by RatTrackerFactory with its [config] and [scheduler], it
 * turns each event into a RAT record per account and queues it on the scheduler.
 */
class RatTracker(context: Context, val config: Config?, val scheduler: EventScheduler?) : Tracker() {
    constructor(context: Context) : this(context, null, null)

    /** The application context. */
    val context: Context = context.applicationContext ?: context

    /** Session trackers that get every tracked activity. */
    val dispatcher: MutableList<SessionTracker> = java.util.concurrent.CopyOnWriteArrayList()

    /** Whether records carry the advertising id. */
    @Volatile
    var trackAdvertisingId: Boolean = true

    /** Whether records carry the mobile network operator parameters. */
    @Volatile
    var trackMnoParams: Boolean = false

    /** Sessions started so far. */
    @Volatile
    var sessionCount = 0
        private set

    init {
        instance = this
        // Sends what earlier runs left queued.
        scheduler?.schedule(DeliveryTrigger.INITIAL)
    }

    /** Tells every session tracker of activity at [nowMillis]; counts a new session when one of them starts it. */
    fun onActivity(nowMillis: Long = System.currentTimeMillis()) {
        var newSession = false
        for (t in dispatcher) {
            if (t.touch(nowMillis)) newSession = true
        }
        if (newSession) sessionCount++
    }

    /** Queues [event] for the primary account and each duplicate account that does not exclude it. */
    fun track(event: Event): Boolean {
        val config = config ?: return false
        val scheduler = scheduler ?: return false
        scheduler.deliver(record(event, config.primaryAccount.accountId, config.primaryAccount.applicationId).toString())
        for (account in config.duplicateAccounts) {
            if (event.name in account.nonDuplicatedEvents) continue
            scheduler.deliver(record(event, account.accountId, account.applicationId).toString())
        }
        return true
    }

    override fun track(event: Event, collector: UserDataCollector): Boolean = track(event)

    private fun record(event: Event, accountId: Int, applicationId: Int): JSONObject {
        val record = JSONObject()
        record.put("etype", event.name)
        record.put("acc", accountId)
        record.put("aid", applicationId)
        record.put("ts1", event.time / 1000)
        record.put("app_name", context.packageName)
        if (event.parameters.isNotEmpty()) record.put("cp", JSONObject(event.parameters))
        return record
    }

    /** The tracker's endpoint and RAT accounts. */
    class Config internal constructor(
        val endpoint: String,
        internal val primaryAccount: RatTrackerFactory.RatAccount,
        internal val duplicateAccounts: List<RatTrackerFactory.RatAccount>,
    )

    companion object {
        /** The tracker of this process, or null before it was created. */
        @JvmStatic
        @Volatile
        var instance: RatTracker? = null
    }
}
