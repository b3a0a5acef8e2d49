package r10.one.auth.internal

import core.ArtifactsRequest
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

/** The artifact requests the session code makes itself. */
internal object ArtifactRequests {

    /**
     * The session's own refresh: asks for a new refresh token ("token::refresh"). The artifact
     * request code lets a refresh token be asked for through this instance only.
     */
    val refreshToken: ArtifactsRequest = object : ArtifactsRequest {
        override fun artifacts(): JsonObject = buildJsonObject { put("token::refresh", buildJsonObject { }) }
    }
}
