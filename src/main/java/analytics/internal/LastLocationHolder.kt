package analytics.internal

import android.location.Location

/**
 * The last location fix the analytics SDK read (from the location providers), or null before the first one. Written
 * for the project (the first commit only uses it, in this package).
 */
class LastLocationHolder {
    @Volatile
    var location: Location? = null
}
