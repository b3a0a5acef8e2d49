/*
 * Predicate that is true when the pending session's kid differs from the value stored under the
 * metadata's ephemeralKeyKid() key; a missing entry gives null and so differs from any non-null
 * kid.
 */
package app.auth.request

import r10.one.auth.PendingSession
import r10.one.auth.SessionMetadata

internal class SessionMismatchPredicate(
    private val session: PendingSession,
    private val store: KeyValueStore,
) : (SessionMetadata) -> Boolean {
    override fun invoke(spool: SessionMetadata): Boolean {
        return session.kid != store.get(
            spool.ephemeralKeyKid()
        )
    }

}
