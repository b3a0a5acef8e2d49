/*
 * Turns the first two parts held by the token into maps, in order, decoding each as UTF-8 JSON and
 * throwing IllegalArgumentException for any part that is not a JSON object.
 */
package app.auth.token

import app.json.JsonHolder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import r10.one.auth.idtoken.IDToken

class JwtPayloadParser(val idToken: IDToken) : () -> List<Map<String, *>> {

    // Parses the first two token parts as JSON objects
    override fun invoke(): List<Map<String, *>> {
        val parts = idToken.b

        // Parts past the second are ignored; fewer than two parts yields a shorter list.
        return parts.value.take(2)
            .map { it.toString(Charsets.UTF_8) }
            .map { payload ->
                val element = JsonHolder.json.decodeFromString(JsonElement.serializer(), payload)
                require(element is JsonObject) { "Not a JSON object" }
                IDToken.d(element) as Map<String, *>
            }
    }
}
