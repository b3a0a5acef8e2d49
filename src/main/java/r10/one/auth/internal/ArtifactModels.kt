package r10.one.auth.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Date

/** Times in the service's replies: seconds since the epoch. */
object EpochSecondsSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor("EpochSeconds", PrimitiveKind.LONG)
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time / 1000)
    override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong() * 1000)
}

/** One token in an artifact reply ("tokens::exchange" entries). */
@Serializable
class TokenResponseModel(
    @SerialName("access_token") val accessToken: String,
    @SerialName("expires_at") @Serializable(with = EpochSecondsSerializer::class) val expiresAt: Date,
    @SerialName("token_type") val tokenType: String? = null,
)

/** The RA cookie of an artifact reply ("cookie::ra"). */
@Serializable
class CookieResponseModel(
    val cookie: String? = null,
)

/** The session's refresh token in an artifact reply ("token::refresh"). */
@Serializable
class RefreshTokenModel(
    val value: String,
    @SerialName("expires_at") @Serializable(with = EpochSecondsSerializer::class) val expiresAt: Date,
)
