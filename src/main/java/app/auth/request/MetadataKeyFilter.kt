/*
 * Matches strings containing "metadata" anywhere, case-sensitively, e.g. "session_metadata_1".
 */
package app.auth.request

internal object MetadataKeyFilter : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return it.contains("metadata")
    }
}
