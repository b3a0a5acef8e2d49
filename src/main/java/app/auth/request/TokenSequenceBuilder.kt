/*
 * Feeds the refresh token, ID token and key id, in that order and labelled refreshToken, idToken
 * and kid, to the session manager's yieldIfMissing inside a sequence builder.
 */
package app.auth.request

import kotlin.sequences.SequenceScope
import r10.one.auth.SessionManager

internal class TokenSequenceBuilder(
    private val client: SessionManager,
    private val refreshToken: String?,
    private val idToken: String?,
    private val keyId: String?
) {
    suspend fun SequenceScope<String>.build() {
        with(client) {
            yieldIfMissing(refreshToken, "refreshToken")
            yieldIfMissing(idToken, "idToken")
            yieldIfMissing(keyId, "kid")
        }
    }
}
