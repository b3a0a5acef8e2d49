package r10.one.auth

import app.json.JsonHolder
import core.ArtifactsRequest
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The artifact endpoint's reply to [request]: the artifacts by type, as the service sent them.
 * Read them with findTokenForAudience / findCookieValue / refreshToken.
 */
class ArtifactResponse(
    val request: ArtifactsRequest,
    val artifacts: JsonObject,
) {
    /** The artifacts by type (same as [artifacts]). */
    val values: Map<String, JsonElement>
        get() = artifacts

    companion object {
        /**
         * Reads a reply body `{"artifacts": {...}}`. A body without an artifacts object fails with
         * IllegalArgumentException.
         */
        @JvmStatic
        fun parse(body: String, request: ArtifactsRequest): ArtifactResponse {
            val root = JsonHolder.json.parseToJsonElement(body)
            require(root is JsonObject) { "Artifact response is not a JSON object" }
            val artifacts = root["artifacts"]?.jsonObject
                ?: throw IllegalArgumentException("Artifact response has no artifacts")
            return ArtifactResponse(request, artifacts)
        }
    }
}
