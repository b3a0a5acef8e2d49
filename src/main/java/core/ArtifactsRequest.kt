package core

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A request for artifacts of a signed-in session (exchange tokens for given audiences, the RA
 * cookie, the refresh token): artifact type ("tokens::exchange", "cookie::ra" …) to its
 * specification. Plural types ("tokens::…") hold an array, one entry per artifact wanted.
 */
interface ArtifactsRequest {

    /** The "artifacts" object sent to the artifact endpoint. */
    fun artifacts(): JsonObject

    /**
     * The specifications by artifact type as lists, in request order: an array's entries, or the
     * single specification. Replies to plural types are matched to these by position.
     */
    val parameters: Map<String, List<JsonElement>>
        get() = artifacts().mapValues { (_, spec) -> if (spec is JsonArray) spec.toList() else listOf(spec) }
}
