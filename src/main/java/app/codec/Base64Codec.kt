package app.codec

/**
 * Base64 as JWTs and the sign-in service use it: encode gives the URL-safe alphabet without
 * padding; decode accepts URL-safe or standard alphabet, with or without padding.
 */
object Base64Codec {

    @JvmStatic
    fun encode(bytes: ByteArray): String =
        java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    @JvmStatic
    fun decode(text: String): ByteArray {
        val urlSafe = text.trim().replace('+', '-').replace('/', '_').trimEnd('=')
        return java.util.Base64.getUrlDecoder().decode(urlSafe)
    }
}
