package app.auth.request

import core.ArtifactsRequest
import r10.one.auth.ArtifactResponse
import r10.one.auth.idtoken.IDToken

/**
 * A signed-in session. The exchange, finish and begin calls are suspending (Kotlin callers call
 * them from coroutines).
 */
interface AuthSession {
    suspend fun exchangeArtifact(artifactJsonBuilder: ArtifactsRequest): ArtifactResponse
    suspend fun finish()
    fun getIdToken(): IDToken
    suspend fun begin()
}

/** The session's ID token (same as [AuthSession.getIdToken]). */
val AuthSession.idToken: IDToken
    get() = getIdToken()
