package app.iam.events

import app.logging2.TaggedLogger

class EventMatchingLogger(tag: String) : TaggedLogger(tag) {
    init {
        // The flag is read once here; changing loggingEnabled later leaves existing loggers as
        // they are.
        loggable = loggingEnabled
    }
    /** Writes one debug line (shown only while logging is enabled). */
    fun log(message: String?) = debug(message)

    companion object {
        /**
         * Whether loggers created from now on write logs.
         */
        var loggingEnabled: Boolean = false
    }
}
