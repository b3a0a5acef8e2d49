package analytics.internal

/** The event sink of the install tracker (RatEventTracker) is the scheduler that queues and sends events. */
internal typealias EventSink = EventScheduler
