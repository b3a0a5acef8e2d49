package r10.one.auth.rae

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the response from a token service.
 *
 * @property expiresIn The duration for which the token is valid.
 * @property accessToken The token.
 * @property scope The permission scope of the token.
 */
data class TokenServiceResponse(
    val expiresIn: Long,
    val accessToken: String,
    val scope: String,
) {
    // String form and hash take the fields in the order accessToken, expiresIn, scope.
    override fun toString(): String =
        "TokenServiceResponse(accessToken=$accessToken, expiresIn=$expiresIn, scope=$scope)"

    /**
     * Consistent with the generated equals, which compares all three fields, so equal responses
     * always hash alike. Int multiplication wraps on overflow without error, and reordering the
     * terms changes every hash.
     */
    override fun hashCode(): Int =
        (accessToken.hashCode() * 31 + expiresIn.hashCode()) * 31 + scope.hashCode()

    companion object

    /**
     * Data model used for (de-)serialization of [TokenServiceResponse].
     */
    @Serializable
    data class JsonModel(
        @SerialName("access_token") val accessToken: String,
        @SerialName("expires_in") val expiresIn: Long,
        val scope: String,
    ) {
        companion object
    }
}
