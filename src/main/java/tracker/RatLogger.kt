package tracker

import app.logging2.TaggedLogger

/** The RAT tracker's debug logger (written for the project): logs only when [enabled]/loggable is set. */
class RatLogger : TaggedLogger("RAT") {
    init {
        loggable = enabled
    }

    companion object {
        @JvmStatic
        var enabled = false
    }
}
