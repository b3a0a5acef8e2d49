package analytics.internal

import app.logging2.TaggedLogger

/**
 * Logger of the analytics SDK, under the "Analytics" tag. Debug output appears only when [enabled] (set from the
 * app's manifest meta-data "…EnableDebugLog" at start-up) was true when the logger was created, or when its
 * loggable flag is set later; warnings and errors are always written. Written for the project (the first commit only
 * uses it, in this package).
 */
class DebugLogger : TaggedLogger("Analytics") {
    init {
        loggable = enabled
    }

    companion object {
        /** Debug output of new loggers. */
        @JvmStatic
        var enabled = false
    }
}
