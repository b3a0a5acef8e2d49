/*
 * Fills the artifact request's grant object with the session's current token value.
 */
package r10.one.auth

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

internal val AuthSessionImpl.RefreshGrantBuilder: JsonObjectBuilder.() -> Unit
    get() = {
        put("type", "token::refresh")
        put("value", token.value)
    }
