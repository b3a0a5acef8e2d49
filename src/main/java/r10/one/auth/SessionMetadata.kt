/*
 * Describes a stored session and derives its storage keys: buildIdentifier joins client id, both
 * token identifiers and scopes, and the key methods swap its metadata part for an item name. The
 * companion lists base and extended claim types.
 */
package r10.one.auth

import kotlinx.serialization.Serializable
import app.auth.token.ClaimType

@Serializable
class SessionMetadata(
    var clientId: String,
    var scope: Set<String>,
    var idTokenIdentifier: String?,
    var foreignTokenIdentifier: String?,
    var lastRefreshedTime: Long
) {

    fun ephemeralKeyKid(): String = buildIdentifier().replace("metadata", "ephemeral_key_kid")

    // Key template; its "metadata" part is swapped for the name of the stored item
    fun buildIdentifier(): String =
        clientId + "*IDToken" + idTokenIdentifier + "*FederatedToken" + foreignTokenIdentifier + "*metadata" + scope.joinToString(",", "*")

    /**
     * E.g. client c, ID token i, no federated token, scopes a,b gives
     * c*IDTokeni*FederatedTokennull*refresh_token*a,b; every metadata substring is replaced.
     */
    fun refreshTokenKey(): String = buildIdentifier().replace("metadata", "refresh_token")

    companion object {
        val baseClaims = setOf(ClaimType.ISSUER, ClaimType.SUBJECT, ClaimType.AUDIENCE)

        val allClaims = baseClaims + setOf(
            ClaimType.DISPLAY_NAME,
            ClaimType.GIVEN_NAMES,
            ClaimType.FAMILY_NAMES,
            ClaimType.MIDDLE_NAMES,
            ClaimType.EMAIL,
            ClaimType.EMAIL_VERIFIED,
            ClaimType.BIRTH_DATE,
            ClaimType.PHONE_NUMBER,
            ClaimType.PHONE_NUMBER_VERIFIED
        )
    }
}
