/*
 * Encrypts each value on add and decrypts it on choose, storing the results in a private
 * preferences file. Every add draws fresh random bytes and writes a record of 32-byte ephemeral
 * public key, 16-byte tag, then ciphertext. choose repeats the same derivations from the stored
 * public key and the recipient key pair, and decrypts only after the tag matches, so the two
 * methods must change together.
 */
package app.auth.request

import android.content.Context
import android.content.SharedPreferences
import java.security.SecureRandom
import java.util.Arrays

/**
 * [KeyValueStore] backed by SharedPreferences. Each value is sealed to the provider's
 * public key before it is written and opened with the provider's key pair when read.
 */
class EncryptedSessionStore(
    context: Context,
    keyProvider: KeystoreKeyProvider,
) : KeyValueStore {

    /**
     * Read anew on each add and choose; KeystoreKeyProvider reloads its keys on every access.
     */
    private val keyProvider: SessionProvider = keyProvider

    private val preferences: SharedPreferences = context.getSharedPreferences(
        "r10.one.auth.id_sdk",
        Context.MODE_PRIVATE
    )

    override fun keys(): Set<String> {
        return preferences.all.keys.toSet()
    }

    override fun add(key: String, value: String) {
        val publicKey = this.keyProvider.request
        val stringToEncrypt = value.toByteArray()
        val random = SecureRandom()
        val ephemeralSecret = ByteArray(32)
        random.nextBytes(ephemeralSecret)
        val ephemeralPublic = k3.f_2.n(ephemeralSecret, k3.e_2.a)
        // ephemeralPair holds the 32 random bytes followed by the 32 bytes derived from them.
        val ephemeralPair = ByteArray(64)
        System.arraycopy(ephemeralSecret, 0, ephemeralPair, 0, 32)
        System.arraycopy(ephemeralPublic, 0, ephemeralPair, 32, 32)
        // Layout: ephemeral public key (32 bytes), tag (16 bytes), ciphertext.
        val src = ByteArray(stringToEncrypt.size + 48)
        val length = stringToEncrypt.size
        // src must hold the ephemeral public key before the next call, which is given src.
        System.arraycopy(ephemeralPair, 32, src, 0, 32)

        val recipientKey = publicKey.bytes
        val nonce = k3.h_2.b_2.a(0, src, recipientKey)
        val sharedKey = k3.f_2.n(ephemeralPair, recipientKey)
        k3.h_2.c(sharedKey, k3.h_2.a_2.a, sharedKey, k3.h_2.a)
        val subKey = ByteArray(32)
        val streamNonce = ByteArray(16)
        val firstBlock = ByteArray(64)
        k3.h_2.c(subKey, nonce, sharedKey, k3.h_2.a)
        // Only streamNonce bytes 0–7 are set, from nonce bytes 16–23; bytes 8–15 stay zero.
        for (i in 0 until 8) {
            streamNonce[i] = nonce[i + 16]
        }
        k3.h_2.a(firstBlock, streamNonce, subKey)

        // Up to 32 plaintext bytes are XORed with firstBlock bytes 32–63. A 50-byte value fills
        // src 48–79 here, and its remaining 18 bytes are written from offset 80 below.
        val numBytes = if (length > 32) 32 else length
        for (i in 0 until numBytes) {
            src[i + 48] = ((stringToEncrypt[i].toInt() xor firstBlock[i + 32].toInt()) and 0xff).toByte()
        }

        if (length > 32) {
            k3.h_2.b(src, 80, stringToEncrypt, 32, length - 32, streamNonce, subKey)
        }

        // Offsets 32 and 48 match the tag slot and the ciphertext start; this runs only after all
        // ciphertext is in src.
        k3.g_2.b(32, 48, length, firstBlock, src, src)
        val encodedAndStored = C1.b_2.a(src)
        preferences.edit().putString(key, encodedAndStored).apply()
    }

    /**
     * Returns null for an absent key or a failed tag check; a stored record under 48 bytes gives a
     * negative array size and throws.
     */
    override fun choose(key: String): String? {
        val encoded = preferences.getString(key, null) ?: return null
        val keyPair = this.keyProvider.response
        val n1 = C1.b_2.b(encoded)
        val recipientKeys = keyPair.bytes + keyPair.pk.bytes
        val decrypted = ByteArray(n1.size - 48)
        var length = n1.size
        val ephemeralPublic = Arrays.copyOfRange(n1, 0, 32)
        val nonce = k3.h_2.b_2.a(32, ephemeralPublic, recipientKeys)
        val o = length - 32
        val sharedKey = k3.f_2.n(recipientKeys, ephemeralPublic)
        k3.h_2.c(sharedKey, k3.h_2.a_2.a, sharedKey, k3.h_2.a)
        val subKey = ByteArray(32)
        val streamNonce = ByteArray(16)
        val firstBlock = ByteArray(64)
        k3.h_2.c(subKey, nonce, sharedKey, k3.h_2.a)
        for (i in 0 until 8) {
            streamNonce[i] = nonce[i + 16]
        }
        val middleBlock = length - 48
        k3.h_2.a(firstBlock, streamNonce, subKey)
        val tag = ByteArray(16)
        // tag is compared with stored bytes 32–47 below.
        k3.g_2.b(0, 48, middleBlock, firstBlock, tag, n1)
        // Constant-time tag comparison: difference stays 0 only if every byte matches.
        var difference = 0
        for (i in 0 until 16) {
            difference = difference or ((n1[i + 32].toInt() xor tag[i].toInt()) and 0xff)
        }
        // A difference of 0 becomes -1, with bit 8 set, so the test is 0 and decryption runs; a
        // difference of 1–255 becomes 0–254, with bit 8 clear, giving null.
        difference--
        val decryptionInput = if (((difference ushr 8) and 1) - 1 != 0) {
            null
        } else {
            val m4 = if (middleBlock > 32) 32 else middleBlock
            for (i in 0 until m4) {
                decrypted[i] = ((n1[i + 48].toInt() xor firstBlock[i + 32].toInt()) and 0xff).toByte()
            }
            if (middleBlock > 32) {
                // For a 98-byte record (a 50-byte value), 18 bytes remain after the first 32.
                length -= 80
                k3.h_2.b(decrypted, 32, n1, 80, length, streamNonce, subKey)
            }
            decrypted
        }
        return decryptionInput?.let { String(it) }
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }
}
