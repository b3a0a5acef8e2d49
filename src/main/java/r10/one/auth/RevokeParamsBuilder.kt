/*
 * Supplies the revoke form fields: the session's current token, a fixed token type hint and the
 * client id.
 */
package r10.one.auth

import io.ktor.http.ParametersBuilder

internal val AuthSessionImpl.RevokeParamsBuilder: ParametersBuilder.() -> Unit
    get() = {
        append("token", token.value)
        append("token_type_hint", "central_refresh_token")
        append("client_id", clientId)
    }
