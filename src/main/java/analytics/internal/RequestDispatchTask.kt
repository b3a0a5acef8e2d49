package analytics.internal

/** A task that submits a payload delivery task to the scheduler's executor. */

class RequestDispatchTask(val scheduler: EventScheduler) : Runnable {

    override fun run() {
        val runnable = PayloadDeliveryTask(scheduler)
        // Delivery runs on the scheduler's executor, not on the thread that runs this task.
        scheduler.executor.submit(runnable)
    }
}
