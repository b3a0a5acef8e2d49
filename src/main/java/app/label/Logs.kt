package app.label

import app.logging2.TaggedLogger

/**
 * Logger and text helper of the analytics SDK. Written for the project (the first commit only imports it).
 */
object Logs {
    /** The SDK's logger (warnings and errors always written). */
    @JvmField
    val logger = TaggedLogger("Analytics")

    /** Longest text kept by [sanitize]. */
    const val MAX_LENGTH = 100

    /**
     * Makes a message text usable inside a tracking id: control characters (line breaks, tabs) become spaces,
     * runs of spaces collapse to one, the ends are trimmed and the text is cut to [MAX_LENGTH] characters.
     */
    @JvmStatic
    fun sanitize(text: String): String {
        val cleaned = text.map { if (Character.isISOControl(it)) ' ' else it }.joinToString("")
            .replace(Regex(" {2,}"), " ").trim()
        return if (cleaned.length > MAX_LENGTH) cleaned.substring(0, MAX_LENGTH) else cleaned
    }
}
