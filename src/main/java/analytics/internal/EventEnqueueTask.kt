package analytics.internal

/** This task is used to enqueue a single event. */

class EventEnqueueTask(val scheduler: EventScheduler, val eventName: String) : Runnable {

    override fun run() {

        scheduler.queue.add(eventName)
        // Keeps the pending count in step with the queue.
        scheduler.pendingCount.incrementAndGet()

        // Schedule the delivery again if it was rescheduled while offline and the network is back.
        if (scheduler.rescheduled.get() && scheduler.networkMonitor.connected.get()) {
            // The delay drops back to its 30 s base before delivery is scheduled again.
            scheduler.delay.set(30000L)
            scheduler.rescheduled.set(false)
            scheduler.schedule(scheduler.requestTask, null)
        }
    }
}
