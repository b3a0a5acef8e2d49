package app.auth.request

import app.codec.Base64Codec
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import r10.one.auth.LegacyCredential
import r10.one.auth.internal.Ed25519KeyPair

/**
 * Seals a member's user ID and password for the credential encryption endpoint, bound to the
 * login's ephemeral key: "1a.<public key>.<base64url of {username, password}>".
 */
internal class CookieRequestBuilder(private val publicKey: Ed25519KeyPair) {

    fun buildSecureCookie(credential: LegacyCredential): String {
        val json = buildJsonObject {
            put("username", credential.username)
            put("password", credential.password)
        }.toString()
        return "1a.${publicKey.publicKey}.${Base64Codec.encode(json.toByteArray(Charsets.UTF_8))}"
    }
}
