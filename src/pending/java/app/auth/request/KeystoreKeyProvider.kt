package app.auth.request

import android.content.Context
import app.auth.support.AeadKey
import app.auth.support.AeadKeyPair
import app.auth.support.KeystoreIdentity

/**
 * Supplies key material from [keyStore]; when no stored public key is found, the public half
 * of the key pair is used.
 */
class KeystoreKeyProvider(
    private val context: Context,
    private val keyStore: KeystoreIdentity,
    private val ou: Int,
    private val strict: Boolean,
) : SessionProvider {
    /**
     * Uses the stored public key and falls back to the key pair's public half. Loaders run again
     * on every access, with nothing cached.
     */
    override val request: AeadKey
        get() = this.keyStore.publicKeyLoader().invoke(this.context) ?: (this.keyStore.keyPairLoader().invoke(this.context, this.ou, this.strict)).pk

    override val response: AeadKeyPair
        get() = (this.keyStore.keyPairLoader().invoke(this.context, this.ou, this.strict))
}
