package r10.one.auth.internal

import android.content.Context
import app.codec.Base64Codec
import kotlinx.serialization.json.Json
import java.security.Key
import java.security.SecureRandom
import javax.crypto.spec.SecretKeySpec

/**
 * The keys of the sign-in code: the ephemeral Ed25519 key pairs bound to sessions (by kid) and the
 * secret key that fingerprints stored session metadata. Software keys kept in the app's private
 * storage (a private SharedPreferences file), so they work where no AndroidKeyStore is present.
 */
object AuthKeyStore {

    private const val FILE = "r10.one.auth.keys"
    private const val KEY_PAIR_PREFIX = "key_pair_"
    private const val SECRET_KEY = "secret_key"
    private const val SECRET_KEY_SIZE = 64

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Creates a new ephemeral key pair and keeps it under its kid. */
    @Synchronized
    fun createKeyPair(context: Context): Ed25519KeyPair {
        val pair = Ed25519KeyPair.generate()
        prefs(context).edit()
            .putString(KEY_PAIR_PREFIX + pair.kid, Json.encodeToString(Ed25519KeyPair.serializer(), pair))
            .commit()
        return pair
    }

    /** The key pair kept under [kid], or null when there is none. */
    @Synchronized
    fun loadKeyPair(context: Context, kid: String): Ed25519KeyPair? =
        prefs(context).getString(KEY_PAIR_PREFIX + kid, null)
            ?.let { Json.decodeFromString(Ed25519KeyPair.serializer(), it) }

    /** The key pair kept under [kid], or null (same as [loadKeyPair]). */
    fun keyPair(context: Context, kid: String): Ed25519KeyPair? = loadKeyPair(context, kid)

    /** Removes the key pair kept under [kid]. */
    @Synchronized
    fun deleteKey(context: Context, kid: String) {
        prefs(context).edit().remove(KEY_PAIR_PREFIX + kid).commit()
    }

    /**
     * The secret HMAC-SHA512 key of this installation that fingerprints session metadata; created
     * on first use and kept until [clear].
     */
    @Synchronized
    fun secretKey(context: Context): Key {
        val stored = prefs(context).getString(SECRET_KEY, null)
        val bytes = if (stored != null) {
            Base64Codec.decode(stored)
        } else {
            ByteArray(SECRET_KEY_SIZE).also {
                SecureRandom().nextBytes(it)
                prefs(context).edit().putString(SECRET_KEY, Base64Codec.encode(it)).commit()
            }
        }
        return SecretKeySpec(bytes, "HmacSHA512")
    }

    /** The key that fingerprints session metadata (the secret key). */
    fun deriveMetadataKey(context: Context): Key = secretKey(context)

    /** Removes every key pair and the secret key. */
    @Synchronized
    fun clear(context: Context) {
        prefs(context).edit().clear().commit()
    }
}
