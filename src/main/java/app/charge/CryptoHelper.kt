/*
 * Provides AES-GCM encryption and decryption, RSA-OAEP encryption with a supplied public key, and
 * AES key generation. Every byte array going in or out is Base64 with the URL-safe alphabet, no
 * line breaks and no padding. Because of this, the strings from encryptAesGcm and generateAesKey
 * feed straight back into decryptAesGcm. No state is held; each call creates its own Cipher and
 * SecureRandom.
 */
package app.charge

import android.annotation.SuppressLint
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoHelper {

    /**
     * AES-GCM による暗号化.
     * @param secretKey 暗号化に使う AESKey
     * @param plainText 暗号化対象の平文の文字列(UTF-8)
     * @return Pair(暗号文, nonce)(Base64形式), Base64形式とする際は改行させない
     */
    @SuppressLint("GetInstance")
    fun encryptAesGcm(secretKey: SecretKey, plainText: String): Pair<String, String> {
        val encoder = Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING
        // A fresh 12-byte random nonce is made on every call. A nonce must never repeat under the
        // same key, and the caller needs the returned nonce, 16 Base64 characters, to decrypt.
        val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val encryptCipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            val aesKeySpec = SecretKeySpec(secretKey.encoded, "AES")
            // 128 is the tag length in bits. JCE appends the 16-byte tag to the ciphertext, so the
            // output is 16 bytes longer than the UTF-8 plaintext.
            val gcmParameterSpec = GCMParameterSpec(128, nonce)
            init(Cipher.ENCRYPT_MODE, aesKeySpec, gcmParameterSpec)
        }
        val encrypted =
            encryptCipher.doFinal(plainText.toByteArray(charset = StandardCharsets.UTF_8))
        val encoded = Base64.encodeToString(encrypted, encoder)
        val encodedNonce = Base64.encodeToString(nonce, encoder)
        return Pair(encoded, encodedNonce)
    }

    /**
     * AES-GCM による復号.
     * @param secretKey 復号に使う AESKey
     * @param base64Ciphertext 復号対象の暗号文の文字列(UTF-8)(Base64形式)
     * @param base64Nonce nonce(Base64形式)
     * @return 復号された平文
     */
    @SuppressLint("GetInstance")
    fun decryptAesGcm(secretKey: SecretKey, base64Ciphertext: String, base64Nonce: String): String {
        val encoder = Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING
        val nonce = Base64.decode(base64Nonce, encoder)
        val decryptCipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            val aesKeySpec = SecretKeySpec(secretKey.encoded, "AES")
            val gcmParameterSpec = GCMParameterSpec(128, nonce)
            // The tag length must match the 128 used when encrypting. doFinal throws
            // AEADBadTagException if the key, nonce or ciphertext differs from what was encrypted.
            init(Cipher.DECRYPT_MODE, aesKeySpec, gcmParameterSpec)
        }
        val encrypted = Base64.decode(base64Ciphertext, encoder)
        val decrypted = decryptCipher.doFinal(encrypted)
        return String(decrypted, StandardCharsets.UTF_8)
    }

    /**
     * 指定された公開鍵による RSA暗号化.
     * @param publicKeyString 暗号化に使う鍵(Base64形式)
     * @param plainText 暗号化対象の平文の文字列(UTF-8)
     * @return 暗号文(Base64形式)
     */
    @Throws(Exception::class)
    fun encryptRsa(publicKeyString: String, plainText: String): String {
        val encoder = Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING
        var publicKey: PublicKey? = null

        try {
            // The key string must decode to a DER X.509 SubjectPublicKeyInfo. Anything else raises
            // InvalidKeySpecException, which is logged and rethrown.
            val publicKeyBytes = Base64.decode(publicKeyString, encoder)
            val keySpec = X509EncodedKeySpec(publicKeyBytes)
            val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
            publicKey = keyFactory.generatePublic(keySpec)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            throw e
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
            throw e
        }

        // OAEP with SHA-256 limits the plaintext size. For a 2048-bit key the limit is 256 - 2*32
        // - 2 = 190 UTF-8 bytes, and longer input makes doFinal throw.
        val cipher: Cipher =
            Cipher.getInstance("RSA/None/OAEPWITHSHA-256ANDMGF1PADDING")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val data = plainText.toByteArray(charset = StandardCharsets.UTF_8)
        val result = cipher.doFinal(data)
        return Base64.encodeToString(result, encoder)
    }

    /**
     * AESキーの生成.
     * @return Pair(keySpec, encoded), encodedはBase64改行なし
     */
    fun generateAesKey(): Pair<SecretKeySpec, String> {
        val encoder = Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING
        // 32 random bytes give an AES-256 key. Its encoding is 43 characters, since 256 bits need
        // 43 six-bit digits without padding.
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val aesKey = SecretKeySpec(bytes, "AES")
        val encoded = Base64.encodeToString(aesKey.encoded, encoder)
        return Pair(aesKey, encoded)
    }
}
