/*
 * Finds results in an ArtifactResponse's artifacts: an exchange token matched to an audience, and
 * a cookie value read through CookieResponseParser. Both lookups run inside catchingNotFound.
 */
package r10.one.auth

import app.auth.request.CookieResponseParser
import decoding.catchingNotFound
import decoding.decode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import r10.one.auth.internal.TokenResponseModel
import java.util.NoSuchElementException

fun ArtifactResponse.findTokenForAudience(audience: String): Token =
    artifacts.catchingNotFound {
        val exchangeTokens = artifacts["tokens::exchange"] as JsonArray
        val audiences = request.parameters["tokens::exchange"]
            ?.map { jsonElement -> jsonElement.jsonObject["audience"]?.jsonPrimitive?.content }
            ?: emptyList()
        // Tokens match requested audiences by position: for audiences [a, b], audience b takes the
        // second token.
        val index = audiences.indexOf(audience)
        if (index < 0) {
            throw NoSuchElementException("Invalid Audience")
        }

        val element = exchangeTokens.getOrNull(index)
            ?: throw NoSuchElementException("Exchange token is missing")
        val model = decode(TokenResponseModel.serializer(), element.jsonObject)

        Token(model.accessToken, model.expiresAt.time)
    }

fun ArtifactResponse.findCookieValue(): String? =
    artifacts.catchingNotFound(CookieResponseParser(this))?.cookie
