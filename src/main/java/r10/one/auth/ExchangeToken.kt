package r10.one.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of "tokens::exchange" in an artifact reply: the token and its expiry (seconds since the
 * epoch) when granted, or the service's [rejection] naming what the member still has to register.
 */
@Serializable
internal class ExchangeToken(
    @SerialName("access_token") val value: String? = null,
    @SerialName("expires_at") val expiresAt: Long? = null,
    val rejection: Rejection? = null,
)
