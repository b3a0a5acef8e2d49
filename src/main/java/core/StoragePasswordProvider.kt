package core

import android.content.Context
import app.codec.Base64Codec
import r10.one.auth.internal.AuthKeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

/**
 * The password (a random AES key of [passwordSize] bytes) that encrypts the session storage. It is
 * kept in the app's private storage and replaced once it is older than [expirationInDays] days
 * (0 or less: never); the store re-encrypts its values when that happens. Cleared together with
 * the auth keys.
 */
class StoragePasswordProvider(
    context: Context,
    private val keyStore: AuthKeyStore,
    private val expirationInDays: Int,
    private val passwordSize: Int,
) {
    private val context: Context = context.applicationContext
    private val prefs = this.context.getSharedPreferences("r10.one.auth.storage_password", Context.MODE_PRIVATE)

    /** The current password, created when there is none. */
    @Synchronized
    fun password(): ByteArray {
        val stored = prefs.getString(PASSWORD, null)
        return if (stored != null) Base64Codec.decode(stored) else rotate()
    }

    /** True when a password exists and is older than the expiration. */
    @Synchronized
    fun isExpired(now: Long = System.currentTimeMillis()): Boolean {
        if (expirationInDays <= 0 || !prefs.contains(PASSWORD)) {
            return false
        }
        return now - prefs.getLong(CREATED_AT, 0L) >= TimeUnit.DAYS.toMillis(expirationInDays.toLong())
    }

    /** Makes and keeps a new password, returning it. */
    @Synchronized
    fun rotate(): ByteArray {
        val size = if (passwordSize == 16 || passwordSize == 24 || passwordSize == 32) passwordSize else 32
        val password = ByteArray(size).also { SecureRandom().nextBytes(it) }
        prefs.edit()
            .putString(PASSWORD, Base64Codec.encode(password))
            .putLong(CREATED_AT, System.currentTimeMillis())
            .commit()
        return password
    }

    /** Forgets the password and the auth keys. */
    @Synchronized
    fun clear() {
        prefs.edit().clear().commit()
        keyStore.clear(context)
    }

    private companion object {
        const val PASSWORD = "password"
        const val CREATED_AT = "created_at"
    }
}
