/*
 * Computes an HMAC-SHA512 over a chosen set of an ID token's claims, Base64-encoded. Also runs a
 * mediated interactive session from intents set up in a configuration block, after requireMutable
 * has checked them.
 */
@file:JvmName("SessionHelpers")

package app.auth.request

import androidx.fragment.app.FragmentActivity
import app.codec.Base64Codec
import app.auth.token.ClaimType
import java.security.Key
import javax.crypto.Mac
import r10.one.auth.MediationOptions
import r10.one.auth.SessionRequest
import r10.one.auth.idtoken.IDToken

public fun IDToken.signClaims(
    claims: Set<ClaimType>,
    metadataKey: Key
): String = Mac.getInstance("HmacSHA512").run {
    init(metadataKey)
    // The signed text is "[name:value,...]" in the set's iteration order, and a claim that is not
    // a String is written as null. For example, "[sub:abc,email:null]".
    Base64Codec.encode(doFinal(
        "[${claims.joinToString(",") {
            "${it}:${this@signClaims.claims[it.toString()] as? String}"
        }}]".toByteArray()
    ))
}

@Throws(AuthError::class)
public suspend fun SessionClient.performMediatedRequest(
    request: SessionRequest,
    activity: FragmentActivity,
    configure: AuthRequestIntents.() -> Unit
) {
    AuthRequestIntents().apply { configure(this) }.let {
        AuthRequestIntents.requireMutable(it.primaryIntent)
        it.secondaryIntent?.let { intent -> AuthRequestIntents.requireMutable(intent) }
        // With no secondary intent, the primary intent serves as both the preferred and the
        // fallback intent.
        requestInteractiveSession(
            request, activity,
            MediationOptions(
                preferredAuthentication = null,
                nonce = null,
                state = null,
                fallbackIntent = it.primaryIntent,
                prompts = it.prompts,
                preferredIntent =
                it.secondaryIntent ?: it.primaryIntent
            )
        )
    }
}
