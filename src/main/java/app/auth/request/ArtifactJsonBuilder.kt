/*
 * Collects JSON-encoded configurations keyed by identifier and assembles them into one JsonObject
 * for ArtifactsRequest. Entries that allow siblings accumulate into arrays; the others keep only
 * the latest value for each identifier.
 */
package app.auth.request

import app.json.JsonHolder as JsonConfig
import core.ArtifactsRequest
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class ArtifactJsonBuilder : ArtifactsRequest {
    private val arrays = mutableMapOf<String, MutableList<JsonElement>>()
    private val scalar = mutableMapOf<String, JsonElement>()

    fun <T : Any> add(
        serializer: SerializationStrategy<T>,
        specification: ArtifactSpecification<T>,
    ) {
        val json = JsonConfig.json.encodeToJsonElement(serializer, specification.configuration)
        if (specification.allowSiblings) {
            arrays.getOrPut(specification.identifier) { mutableListOf() }.add(json)
        } else {
            scalar[specification.identifier] = json
        }
    }

    fun build(): JsonObject {
        val result = mutableMapOf<String, JsonElement>()
        arrays.forEach { (k, v) -> result[k] = JsonArray(v) }
        // Map plus lets the arrays win, so an identifier added both ways appears only as its
        // array. Nothing is cleared here, so repeated builds include everything added so far.
        return JsonObject(scalar + result)
    }

    override fun artifacts(): JsonObject = build()
}
