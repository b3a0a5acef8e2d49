package core

import android.content.Context
import app.auth.request.KeyValueStore
import app.codec.Base64Codec
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Session storage kept in the app's private storage, each value encrypted with AES-GCM under the
 * password of [passwordProvider] (a fresh 12-byte IV per value, stored in front of it). Keys stay
 * readable so they can be listed. When the password expires, every value is re-encrypted under
 * the new one; a value that no longer decrypts reads as absent.
 */
class EncryptedKeyValueStore(
    context: Context,
    private val passwordProvider: StoragePasswordProvider,
) : KeyValueStore {

    private val prefs = context.applicationContext.getSharedPreferences("r10.one.auth.session", Context.MODE_PRIVATE)

    @Synchronized
    private fun currentKey(): ByteArray {
        if (passwordProvider.isExpired()) {
            val old = passwordProvider.password()
            val values = prefs.all.mapNotNull { (k, v) -> (v as? String)?.let { decrypt(it, old) }?.let { k to it } }
            val fresh = passwordProvider.rotate()
            prefs.edit().clear().apply {
                values.forEach { (k, v) -> putString(k, encrypt(v, fresh)) }
            }.commit()
            return fresh
        }
        return passwordProvider.password()
    }

    private fun encrypt(value: String, key: ByteArray): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, iv))
        return Base64Codec.encode(iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)))
    }

    private fun decrypt(value: String, key: ByteArray): String? = try {
        val bytes = Base64Codec.decode(value)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    @Synchronized
    override fun get(key: String): String? {
        // The key comes first: a password change re-encrypts the stored values.
        val password = currentKey()
        return prefs.getString(key, null)?.let { decrypt(it, password) }
    }

    @Synchronized
    override fun put(key: String, value: String) {
        prefs.edit().putString(key, encrypt(value, currentKey())).commit()
    }

    @Synchronized
    override fun keys(): Set<String> = prefs.all.keys.toSet()

    @Synchronized
    override fun remove(key: String) {
        prefs.edit().remove(key).commit()
    }

    @Synchronized
    override fun clear() {
        prefs.edit().clear().commit()
    }

    private companion object {
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
