/*
 * Builds an AppAuth authorization-code request from a session request and mediation options. Extra
 * endpoint parameters go into one map: max_age, token hints, required claims, preferred
 * authentication, the locale and an optional encrypted legacy credential. ParameterEncoder checks
 * that map against its built-in parameter names before it is attached. Legacy credential
 * encryption suspends on the IO dispatcher and must finish before the request is built.
 */
package app.auth.request

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.codec.Base64Codec
import app.auth.params.ParameterEncoder
import kotlinx.coroutines.Dispatchers
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext
import r10.one.auth.LegacyCredential
import r10.one.auth.MediationOptions
import r10.one.auth.ServiceConfiguration
import r10.one.auth.SessionRequest
import r10.one.auth.internal.Ed25519KeyPair
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationServiceConfiguration

internal class AuthRequestFactory {
    /**
     * Encrypts on the IO dispatcher. When the result is not null it adds the ciphertext and
     * r10_cepk. r10_cepk is the Base64 of the ASCII bytes of "1a", then a zero byte, then the
     * decoded public key.
     */
    suspend fun LegacyCredential.addEncryptedCredential(
        map: MutableMap<String, String>,
        encryptor: LegacyCredentialEncryptor,
        keyPair: Ed25519KeyPair
    ) {
        withContext(Dispatchers.IO, EncryptCredentialLambda(encryptor, this@addEncryptedCredential, keyPair))?.let {
            map["r10_credential"] = it.encryptedCredential
            map["r10_cepk"] = Base64Codec.encode(
                byteArrayOf(
                    *"1a".toByteArray(),
                    0,
                    *Base64Codec.decode(keyPair.publicKey)
                )
            )
        }
    }
    suspend fun buildAuthorizationRequest(
        clientId: String,
        serviceConfiguration: ServiceConfiguration,
        request: SessionRequest,
        activity: FragmentActivity,
        options: MediationOptions,
        encryptor: LegacyCredentialEncryptor,
        keyPair: Ed25519KeyPair
    ): AuthorizationRequest {
        // 365 days is 365 × 86400 = 31536000 seconds, sent as the string "31536000".
        val endpointBuilder = mutableMapOf<String, String>(
            "max_age" to TimeUnit.DAYS.toSeconds(365).toString()
        )
        request.idTokenHint?.let { endpointBuilder["id_token_hint"] = it.raw }
        request.federatedIdToken?.let { endpointBuilder["r10_federated_id_token"] = it.raw }
        request.requiredClaims?.let {
            // Claims are joined with spaces, so ["email", "name"] becomes "email name".
            endpointBuilder["r10_required_claims"] = it.joinToString(" ")
        }
        options.preferredAuthentication?.let { endpointBuilder["r10_preferred_authentication"] = it }
        // Uses the default locale's BCP 47 tag, for example "en-US".
        endpointBuilder["ui_locales"] = Locale.getDefault().toLanguageTag()
        request.legacyCredential?.let { it.addEncryptedCredential(endpointBuilder, encryptor, keyPair) }
        return AuthorizationRequest.Builder(
            AuthorizationServiceConfiguration(
                Uri.parse(serviceConfiguration.authorizationEndpoint),
                Uri.parse(serviceConfiguration.tokenEndpoint),
                null
            ),
            clientId,
            "code",
            Uri.parse("${activity.packageName}://localhost/oauth-callback")
        ).apply {
            // A null scope list falls back to SessionRequest.defaultScopes.
            setScopes(
                request.scopes?.toSet()
                    ?: SessionRequest.defaultScopes
            )
            setAdditionalParameters(
                ParameterEncoder.checkAdditionalParams(
                    endpointBuilder, ParameterEncoder.BUILT_IN_PARAMS
                ))
            setNonce(options.nonce)
            setState(options.state)
            // A non-empty list can still join to an empty string: a single prompt of "" gives "",
            // and the require throws IllegalArgumentException.
            if (options.prompts.isNotEmpty()) {
                setPrompt(options.prompts.joinToString(" ").also {
                    require(it.isNotEmpty()) { "prompt must be null or non-empty" }
                })
            }
            // A null login hint is skipped; an empty one throws IllegalArgumentException.
            request.loginHint?.let {
                require(it.isNotEmpty()) { "login hint must be null or not empty" }
                setLoginHint(it)
            }
        }.build()
    }
}
