package core

import app.auth.request.signClaims
import app.auth.token.ClaimType
import r10.one.auth.idtoken.IDToken
import java.security.Key

/**
 * Turns the chosen claims of an ID token into a keyed fingerprint, which identifies the token in
 * stored session metadata without keeping the claims themselves. It is the same value
 * IDToken.signClaims gives, so a stored identifier matches a later request for the same token.
 */
object TokenEncryption {

    @JvmStatic
    fun encrypt(token: IDToken, claims: Set<ClaimType>, key: Key): String = token.signClaims(claims, key)
}
