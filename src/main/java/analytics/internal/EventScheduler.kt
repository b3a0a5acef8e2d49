package analytics.internal

import analytics.HttpClient
import analytics.PersistentEventQueue
import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Queues tracked events in [queue] and sends them in batches through [client] (written for the project; the first
 * commit's EventEnqueueTask/RequestDispatchTask/PayloadDeliveryTask run on it). [deliver] queues one event on
 * [executor]; a delivery posts the queue's payload, SuccessCallback removes the sent events, FailureCallback retries.
 */
class EventScheduler(
    val queue: PersistentEventQueue,
    val executor: ExecutorService,
    val client: HttpClient,
    context: Context,
) {
    val context: Context = context.applicationContext ?: context
    val logger = DebugLogger()

    /** Whether a request is under way. */
    val inFlight = AtomicBoolean(false)
    /** Events known to be queued (-1: not counted yet). */
    val pendingCount = AtomicInteger(-1)
    /** Whether a delivery was put off (no network or a failed request). */
    val rescheduled = AtomicBoolean(false)
    /** The wait before the next delivery, in ms. */
    val delay = AtomicLong(30000L)
    /** Network state as this scheduler sees it. */
    val networkMonitor = NetworkMonitor()

    private val timer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    @Volatile
    var requestFuture: Future<*>? = null

    /** Sends the queue's oldest events (the first commit's RequestDispatchTask/PayloadDeliveryTask). */
    val requestTask: Runnable = RequestDispatchTask(this)

    /** Queues one event (its JSON text). */
    fun deliver(event: String): Future<*> = executor.submit(EventEnqueueTask(this, event))

    /** Runs [task] after [delayMillis] (null: at once). */
    fun schedule(task: Runnable, delayMillis: Long?) {
        requestFuture = timer.schedule(task, delayMillis ?: 0L, TimeUnit.MILLISECONDS)
    }

    /** Ends a delivery round: nothing is left to send or the queue could not be read. */
    fun endDelivery() {
        rescheduled.set(false)
        delay.set(30000L)
    }

    /** Starts a delivery of what is queued now (the start of the app does; a [DeliveryTrigger] names why). */
    fun schedule(trigger: DeliveryTrigger) {
        logger.debug("Scheduling delivery: %s", trigger)
        pendingCount.set(-1)
        schedule(requestTask, null)
    }

    /** Whether the device is online; set by the host. */
    class NetworkMonitor {
        val connected = AtomicBoolean(true)
    }
}
