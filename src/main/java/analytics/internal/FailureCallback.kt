package analytics.internal

import kotlin.random.Random

/**
 * Run when sending a batch failed: the [eventCount] events stay queued and the delivery is retried after the
 * scheduler's delay, which doubles (plus 1..30 s) each time. Written for the project (PayloadDeliveryTask builds it).
 */
class FailureCallback(val scheduler: EventScheduler, val eventCount: Int) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        scheduler.logger.debugWithCause("Failed to send %d events to RAT", error, eventCount)
        scheduler.inFlight.set(false)
        val delay = scheduler.delay.get()
        scheduler.delay.set((2 * delay) + (Random.nextInt(30) + 1) * 1000)
        scheduler.rescheduled.set(true)
        scheduler.schedule(scheduler.requestTask, delay)
    }
}
