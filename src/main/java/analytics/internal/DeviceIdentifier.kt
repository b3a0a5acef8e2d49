package analytics.internal

import android.content.Context
import android.provider.Settings
import app.label.Logs
import app.label.PrefsStore
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Creates a device identifier that is persisted per application.
 */
internal class DeviceIdentifier(context: Context) {

    companion object {
        var instance: DeviceIdentifier? = null
    }

    /**
     * The identifier, or null if none could be obtained.
     */
    val deviceId: String?

    /**
     * A previously saved identifier (in the preferences) is used if there is one.
     * Otherwise an MD5 hash of the [android.provider.Settings.Secure.ANDROID_ID] is generated.
     *
     * @param context The context.
     */
    init {
        val cr = context.contentResolver
        val idPref = context.packageName + ".rat.identifier"
        val persistedIdentifier: String? =
                PrefsStore.getString(
                        context,
                        idPref,
                        "identifier_key",
                        null
                )
        // A stored identifier always wins, so the id stays stable across runs even if ANDROID_ID
        // changes.
        val value = persistedIdentifier
                ?: Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID)?.let {
                    // An empty ANDROID_ID yields no identifier, and nothing is stored.
                    if (!it.isEmpty()) {
                        try {
                            val md5 = MessageDigest.getInstance("MD5")
                            val digest = md5.digest(it.toByteArray(Charset.forName("UTF-8")))
                            // %032x zero-pads the positive BigInteger to 32 hex digits, keeping
                            // leading zeros of the 16-byte digest.
                            return@let String.format("%032x", BigInteger(1, digest))
                        } catch (e: NoSuchAlgorithmException) {
                            Logs.logger.error("MD5 not available, aborting hash", e)
                            return@let null
                        }
                } else {
                        return@let null
                    }
                }

        // Written back on every construction, including when the value was just read from the same
        // key.
        if (null != value) {
            PrefsStore.putString(
                    context,
                    context.packageName + ".rat.identifier",
                    "identifier_key",
                    value
            )
        }

        this.deviceId = value
    }
}
