package analytics.internal

import android.content.Context

/** Builds a [Tracker]; named in analytics.properties (key `factories`). Written for the project. */
interface TrackerFactory {
    fun create(context: Context): Tracker
}
