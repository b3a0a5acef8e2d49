/*
 * Turns a token endpoint's JSON reply into a ResponseEnvelope through a Builder: parse reads the
 * named fields and keeps every other key as text in extras. setRequest must be called before
 * build, and extras set with setExtras before parse are merged with the parsed ones.
 */
package app.auth.request2

import org.json.JSONException
import org.json.JSONObject

/**
 * A successful reply of the token endpoint: the tokens, when the access token expires (epoch ms,
 * from expires_in), and the fields the app does not name (extras).
 */
class ResponseEnvelope private constructor(
    val request: TokenRequest,
    val tokenType: String?,
    val accessToken: String?,
    val expiresAt: Long?,
    val idToken: String?,
    val refreshToken: String?,
    val scope: String?,
    val extras: Map<String, String>,
) {
    class Builder {
        private var request: TokenRequest? = null
        private var extras: Map<String, String> = emptyMap()
        private var tokenType: String? = null
        private var accessToken: String? = null
        private var expiresAt: Long? = null
        private var idToken: String? = null
        private var refreshToken: String? = null
        private var scope: String? = null

        fun setRequest(request: TokenRequest): Builder = apply { this.request = request }

        /**
         * Called after parse, this replaces the extras parse collected instead of merging with
         * them.
         */
        fun setExtras(extras: Map<String, String>): Builder = apply { this.extras = extras }

        /** Reads a token endpoint reply; access_token is required. */
        @Throws(JSONException::class)
        fun parse(json: JSONObject, now: Long = System.currentTimeMillis()): Builder = apply {
            // getString throws JSONException when access_token is missing, so parse stops there.
            accessToken = json.getString("access_token")
            // optString gives "" for a missing key, and ifEmpty turns that into null.
            tokenType = json.optString("token_type").ifEmpty { null }
            // expires_in is in seconds and is added to now in milliseconds: now 1000 with
            // expires_in 3600 gives 3601000.
            expiresAt = if (json.has("expires_in")) now + json.getLong("expires_in") * 1000L else null
            idToken = json.optString("id_token").ifEmpty { null }
            refreshToken = json.optString("refresh_token").ifEmpty { null }
            scope = json.optString("scope").ifEmpty { null }
            val known = setOf("access_token", "token_type", "expires_in", "id_token", "refresh_token", "scope")
            // A parsed key overrides an extra of the same name, and nested JSON values are kept as
            // their JSON text.
            extras = extras + json.keys().asSequence().filter { it !in known }.associateWith { json.get(it).toString() }
        }

        /**
         * checkNotNull throws IllegalStateException("request not set") when setRequest was not
         * called.
         */
        fun build(): ResponseEnvelope = ResponseEnvelope(
            checkNotNull(request) { "request not set" }, tokenType, accessToken, expiresAt, idToken,
            refreshToken, scope, extras,
        )
    }
}
