/*
 * Converts Rejection to and from JSON by working on the JSON tree directly: deserialize reads the
 * whole object and decodes only "requires" through a list serializer of Require, while serialize
 * writes that list back. Both cast to the JSON decoder or encoder, so this serializer works only
 * with the Json format.
 */
package r10.one.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

/**
 * A rejection is {"requires": [{"claims": [...], "factors": [...]}, ...]}; a missing or null
 * "requires" gives null requirements.
 */
internal object RejectionSerializer : KSerializer<Rejection> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("r10.one.auth.Rejection")

    private val requirements = ListSerializer(Require.serializer())

    override fun deserialize(decoder: Decoder): Rejection {
        val json = decoder as JsonDecoder
        // A value that is not a JSON object fails here with IllegalArgumentException; keys other
        // than "requires" are ignored.
        val requires = json.decodeJsonElement().jsonObject["requires"]
        return Rejection(
            if (requires == null || requires is JsonNull) null
            else json.json.decodeFromJsonElement(requirements, requires)
        )
    }

    override fun serialize(encoder: Encoder, value: Rejection) {
        val json = encoder as JsonEncoder
        json.encodeJsonElement(buildJsonObject {
            // Null requirements leave out "requires" entirely, which deserialize reads back as
            // null.
            value.requirements?.let { put("requires", json.json.encodeToJsonElement(requirements, it)) }
        })
    }
}
