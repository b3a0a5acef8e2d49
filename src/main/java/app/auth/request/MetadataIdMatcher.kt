/*
 * Predicate that is true when a metadata entry's clientId equals the id it was given.
 */
package app.auth.request

import r10.one.auth.SessionMetadata

internal class MetadataIdMatcher(
    private val id: String,
) : (SessionMetadata) -> Boolean {

    override fun invoke(it: SessionMetadata): Boolean {
        return id == it.clientId
    }
}
