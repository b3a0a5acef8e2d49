package analytics.internal

/**
 * Run when the tracking endpoint accepted a batch (gets the HTTP status): the [eventCount] sent events leave the
 * queue and the next batch, if any, is scheduled. Written for the project (PayloadDeliveryTask builds it).
 */
class SuccessCallback(val scheduler: EventScheduler, val eventCount: Int) : (Int) -> Unit {
    override fun invoke(status: Int) {
        scheduler.logger.debug("Sent %d events to RAT (HTTP %d)", eventCount, status)
        scheduler.queue.remove(eventCount)
        scheduler.pendingCount.set(scheduler.queue.size())
        scheduler.inFlight.set(false)
        if (scheduler.pendingCount.get() > 0) {
            scheduler.schedule(scheduler.requestTask, null)
        } else {
            scheduler.endDelivery()
        }
    }
}
