package app.auth.support

import app.json.JsonHolder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonElement

/**
 * Decodes the sign-in service's replies (discovery documents, configuration, artifacts) with the
 * shared Json settings: unknown fields are skipped, so the service may add fields.
 */
object ResponseDecoder {

    @JvmStatic
    fun <T> decode(deserializer: DeserializationStrategy<T>, body: String): T =
        JsonHolder.json.decodeFromString(deserializer, body)

    @JvmStatic
    fun <T> decode(deserializer: DeserializationStrategy<T>, element: JsonElement): T =
        JsonHolder.json.decodeFromJsonElement(deserializer, element)
}
