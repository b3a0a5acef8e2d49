@file:JvmName("RefreshTokens")

package r10.one.auth.internal

import decoding.catchingNotFound
import decoding.decode
import kotlinx.serialization.json.JsonElement
import r10.one.auth.ArtifactResponse
import r10.one.auth.Token

/** The session's new refresh token in the reply, or null when the reply carries none. */
fun ArtifactResponse.refreshToken(): Token? =
    try {
        artifacts.catchingNotFound {
            val model = decode(RefreshTokenModel.serializer(), it["token::refresh"] as JsonElement)
            Token(model.value, model.expiresAt.time)
        }
    } catch (e: NoSuchElementException) {
        null
    }
