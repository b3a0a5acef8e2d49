package r10.one.auth.internal

import app.codec.Base64Codec
import kotlinx.serialization.Serializable
import java.security.KeyPairGenerator

/**
 * An Ed25519 key pair of the sign-in code (the ephemeral key bound to an ID token, the key that
 * signs artifact requests), as base64url of the raw 32-byte private seed and public key, which is
 * how it is stored and how RequestSigner and the token request read it.
 */
@Serializable
class Ed25519KeyPair(val seed: String, val publicKey: String) {

    init {
        require(Base64Codec.decode(seed).size == RAW_KEY_SIZE) { "Ed25519 seed must be 32 bytes" }
        require(Base64Codec.decode(publicKey).size == RAW_KEY_SIZE) { "Ed25519 public key must be 32 bytes" }
    }

    /** The raw public key. */
    fun publicKeyBytes(): ByteArray = Base64Codec.decode(publicKey)

    /**
     * The key id: base64url of the SHA-256 of the raw public key. Derived, not stored, so a pair
     * read back from storage has the same id it was stored under.
     */
    val kid: String
        get() = Base64Codec.encode(java.security.MessageDigest.getInstance("SHA-256").digest(publicKeyBytes()))

    /** The key id (same as [kid]). */
    val keyId: String
        get() = kid

    /** The secret seed is never shown. */
    override fun toString(): String = "Ed25519KeyPair(publicKey=$publicKey)"

    companion object {
        const val RAW_KEY_SIZE = 32

        /**
         * A new random key pair. The raw keys are the last 32 bytes of the PKCS#8 and X.509 encodings
         * the platform gives.
         */
        @JvmStatic
        fun generate(): Ed25519KeyPair {
            val pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
            val private = pair.private.encoded
            val public = pair.public.encoded
            return Ed25519KeyPair(
                Base64Codec.encode(private.copyOfRange(private.size - RAW_KEY_SIZE, private.size)),
                Base64Codec.encode(public.copyOfRange(public.size - RAW_KEY_SIZE, public.size)),
            )
        }
    }
}
