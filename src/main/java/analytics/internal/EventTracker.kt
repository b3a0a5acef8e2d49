package analytics.internal

import com.valvilio.tech.mobile.analytics.Event

/**
 * A [Tracker] that works on the event's collected metadata (the user data of [UserDataCollector]):
 * trackers such as RatEventTracker implement [processEvent].
 */
internal abstract class EventTracker : Tracker() {
    /** Processes the event with its metadata; true when this tracker took it. */
    abstract fun processEvent(event: Event, metaData: EventMetaData): Boolean

    override fun track(event: Event, collector: UserDataCollector): Boolean =
        processEvent(event, collector.collect())
}
