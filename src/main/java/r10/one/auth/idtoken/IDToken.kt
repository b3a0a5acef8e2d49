package r10.one.auth.idtoken

import app.auth.token.ClaimType
import app.auth.token.JwtPartsDecoder
import app.auth.token.JwtPayloadParser
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * An OpenID Connect ID token as issued by the sign-in service: a JWS "header.payload.signature".
 * [a] is the token as received (toString() gives it back, which is what the app sends to its
 * servers); [b] its three parts decoded, on first use. The header and the claims are read from
 * the first two parts on first use; a token that is not three base64url parts or whose parts are
 * not JSON objects fails there with IllegalArgumentException.
 */
@Serializable(with = IDTokenSerializer::class)
class IDToken(val a: String) {

    /** The token as received (same as [a]). */
    val raw: String
        get() = a


    /** The three parts of the token, base64url-decoded. */
    val b: Lazy<List<ByteArray>> = lazy(JwtPartsDecoder(this))

    private val parsed: Lazy<List<Map<String, *>>> = lazy(JwtPayloadParser(this))

    /** The JOSE header ("alg", "kid" ...). */
    val header: Map<String, *>
        get() = parsed.value[0]

    /** The claims of the payload; strings, numbers and booleans as their text, objects as maps. */
    val claims: Map<String, *>
        get() = parsed.value[1]

    /** The claims (same as [claims]). */
    fun b(): Map<String, *> = claims

    /** The subject ("sub"): the member this token was issued for. */
    fun c(): String? = claims[ClaimType.SUBJECT.toString()] as? String

    fun subject(): String? = c()

    fun getSubject(): String? = c()

    /** The expiry ("exp") in seconds since the epoch, or null when the token carries none. */
    fun expiresAtSeconds(): Long? = (claims["exp"] as? String)?.toLongOrNull()

    override fun toString(): String = a

    override fun equals(other: Any?): Boolean = other is IDToken && other.a == a

    override fun hashCode(): Int = a.hashCode()

    companion object {
        /**
         * A JSON value as plain values: objects as maps, arrays as lists, null as null, other
         * primitives as their content text.
         */
        @JvmStatic
        fun d(element: JsonElement): Any? = when (element) {
            is JsonNull -> null
            is JsonObject -> element.mapValues { d(it.value) }
            is JsonArray -> element.map { d(it) }
            is JsonPrimitive -> element.content
        }
    }
}

/** An ID token is stored and sent as its compact string. */
object IDTokenSerializer : KSerializer<IDToken> {
    override val descriptor = PrimitiveSerialDescriptor("r10.one.auth.idtoken.IDToken", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: IDToken) = encoder.encodeString(value.a)
    override fun deserialize(decoder: Decoder): IDToken = IDToken(decoder.decodeString())
}
