package core

import app.auth.token.ClaimType
import app.codec.Base64Codec
import r10.one.auth.idtoken.IDToken
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Turns the chosen claims of an ID token into a keyed fingerprint (HMAC-SHA256, base64url), which
 * identifies the token in stored session metadata without keeping the claims themselves. The same
 * token, claims and key always give the same value; a claim missing from the token counts as empty.
 */
object TokenEncryption {

    @JvmStatic
    fun encrypt(token: IDToken, claims: Set<ClaimType>, key: ByteArray): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        claims.map { it.toString() }.sorted().forEach { name ->
            mac.update(name.toByteArray(Charsets.UTF_8))
            mac.update(0)
            mac.update((token.claims[name]?.toString() ?: "").toByteArray(Charsets.UTF_8))
            mac.update(0)
        }
        return Base64Codec.encode(mac.doFinal())
    }
}
