package analytics.internal

import com.valvilio.tech.mobile.analytics.Event

/** A tracker of the analytics engine: gets every event with the collected user data (written for the project). */
abstract class Tracker {
    /** Processes the event; true when this tracker took it. */
    internal abstract fun track(event: Event, collector: UserDataCollector): Boolean
}
