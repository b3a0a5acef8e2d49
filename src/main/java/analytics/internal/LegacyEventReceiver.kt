/*
 * Turns a local broadcast carrying an event-name string and an event-data serializable extra into
 * a tracked Event, ignoring intents whose name is missing or empty.
 */
package analytics.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valvilio.tech.mobile.analytics.Event

/**
 * A broadcast receiver for [com.valvilio.tech.mobile.analytics.Event] objects
 * dispatched on the current device using [androidx.localbroadcastmanager.content.LocalBroadcastManager].
 */
@Deprecated(
    "Support for LocalBroadcastManager will be removed. Apps"
            + " should use {@link Event} instead"
)
class LegacyEventReceiver : BroadcastReceiver() {
    @Suppress("UNCHECKED_CAST")
    override fun onReceive(context: Context, intent: Intent) {
        val eventName = intent.getStringExtra("event-name")
        val eventData = intent.getSerializableExtra("event-data")
        var data: Map<String, Any?>? = null

        try {
            // Only a Map is kept as event data; any other extra value leaves data null, so the
            // event is tracked without parameters.
            if (eventData is Map<*, *>) {
                data = eventData as Map<String, Any?>
            }
        } catch (e: ClassCastException) {
            DebugLogger().debugWithCause("Failed to map data", e)
        }

        if (!eventName.isNullOrEmpty()) {
            Event(eventName, data as Map<String, Any>?).track()
        }
    }

}
