package analytics

import analytics.internal.RatTracker

/** Holds the RAT tracker the factory built (written for the project; the first commit only imports it). */
object TrackerHolder {
    @JvmStatic
    @Volatile
    var tracker: RatTracker? = null
}
