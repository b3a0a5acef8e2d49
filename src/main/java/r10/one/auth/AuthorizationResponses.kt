@file:JvmName("AuthorizationResponses")

package r10.one.auth

import app.auth.request2.TokenRequest
import net.openid.appauth.AuthorizationResponse

/** The authorization code the browser step brought back. */
internal val AuthorizationResponse.code: String?
    get() = authorizationCode

/** The OpenID nonce the authorization request was sent with. */
internal val AuthorizationResponse.nonce: String?
    get() = request.nonce

/**
 * The token request that exchanges this response's code (grant authorization_code, with the PKCE
 * verifier and redirect URI of the authorization request) plus [additionalParameters].
 */
internal fun AuthorizationResponse.toTokenRequest(additionalParameters: Map<String, String>): TokenRequest =
    TokenRequest(
        request.configuration,
        request.clientId,
        "authorization_code",
        request.redirectUri,
        authorizationCode,
        request.codeVerifier,
        additionalParameters,
    )
