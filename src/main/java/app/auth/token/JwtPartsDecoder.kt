package app.auth.token

import app.codec.Base64Codec
import r10.one.auth.idtoken.IDToken

class JwtPartsDecoder(val idToken: IDToken) : () -> List<ByteArray> {

    /**
     * Exactly three dot-separated parts are accepted; any other count fails.
     */
    private val nestedOrEncrypted = 3

    // Splits the token at the dots and decodes every part
    override fun invoke(): List<ByteArray> {
        // Every part is decoded before the count check, so a decode failure surfaces before the
        // size error.
        return idToken.a.split(".")
            .map { Base64Codec.decode(it) }
            .also { parts ->
                require(parts.size == nestedOrEncrypted) { "Token is either nested, encrypted or both" }
            }
    }
}
