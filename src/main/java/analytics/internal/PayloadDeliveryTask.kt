package analytics.internal

import kotlin.random.Random

/** This operation tries to deliver pending payload, rescheduling itself while there is no network connection. */

class PayloadDeliveryTask(val scheduler: EventScheduler) : Runnable {

    override fun run() {
        // do nothing if there is already a request in flight
        if (scheduler.inFlight.get()) {
            scheduler.logger.debug("Skipping request delivery because there already is a request in flight")
            return
        }

        // determine how many events we have to deliver
        if (scheduler.pendingCount.get() <= -1) {
            // the count is not known yet, take it from the queue
            scheduler.pendingCount.set(scheduler.queue.size())
        }

        // abort when list is empty
        if (scheduler.pendingCount.get() <= 0) {
            // Reached with a count of zero or below; counts under zero were first replaced by the
            // queue size.
            scheduler.logger.debug("Skipping request delivery there are no events to deliver to RAT")
            scheduler.inFlight.set(false)
            scheduler.endDelivery()
            return
        }

        // schedule a delay if we have no network connection
        if (!scheduler.networkMonitor.connected.get()) {
            scheduler.logger.debug("Rescheduling deliver due to no network connection.")
            val delay = scheduler.delay.get()
            // Backoff: the current delay is used for this reschedule and the next one doubles plus
            // 1 to 30 s of jitter, e.g. 30000 becomes 61000 to 90000 ms.
            scheduler.delay.set((2 * delay) + (Random.nextInt(30) + 1) * 1000) // double the delay plus 1..30s jitter
            scheduler.rescheduled.set(true)
            scheduler.schedule(scheduler.requestTask, delay)
            return
        }

        // use the regular delay once the network is connected
        scheduler.rescheduled.set(false)
        scheduler.delay.set(30000L)

        // retrieve payload to deliver to RAT
        val payload = try {
            scheduler.queue.payload()
        } catch (ex: Exception) {
            AnalyticsClient.ignoredEvents
            // in case of an error, reset the in-flight state and end this delivery
            scheduler.logger.debugWithCause("An error occurred while retrieving payload from database.", ex)
            scheduler.inFlight.set(false)
            scheduler.endDelivery()
            return
        }

        // only deliver to RAT if it contains at least some data
        val eventCount = payload.size
        // An empty payload sends nothing and leaves the in-flight flag as it was; otherwise the
        // flag is set before sending, so later runs return at the first check while it stays set.
        if (eventCount != 0) {
            // mark any task as in-flight
            scheduler.inFlight.set(true)

            // cancel the future of any pending request before starting a new one
            scheduler.requestFuture?.cancel(true)

            // perform a network request to send events to RAT
            scheduler.logger.debug("RAT PAYLOAD ->\n%s", payload.toString())
            scheduler.logger.debug("Starting request to send %d events to RAT", eventCount)
            val client = scheduler.client
            // The body is the payload's text after a fixed cpkg_none= prefix, UTF-8 encoded.
            val requestBody = ("cpkg_none=$payload").toByteArray(charset = Charsets.UTF_8)
            val onSuccess = SuccessCallback(scheduler, eventCount)
            val onFailure = FailureCallback(scheduler, eventCount)
            client.send(requestBody, onSuccess, onFailure)
        }
    }
}
