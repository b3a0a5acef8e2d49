/*
 * Parses the configured project number, returning null when it is empty or not a valid Long.
 */
package app.auth2

fun ClientNumberProvider(): Long? {
    return try {
        "YOUR_CLOUD_PROJECT_NUMBER"
            .takeIf { it.isNotEmpty() }
            ?.toLong()
    } catch (e: NumberFormatException) {
        null
    }
}
