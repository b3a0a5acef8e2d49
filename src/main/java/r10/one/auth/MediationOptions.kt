package r10.one.auth

import android.app.PendingIntent
import app.auth.request.AuthPrompt

/**
 * How an interactive session request is mediated: the prompts sent with the authorization request
 * (AuthPrompt.NONE follows the redirect without the browser), the OpenID nonce and state, and the
 * PendingIntents that receive the outcome (preferredIntent; fallbackIntent when that cannot be used).
 */
data class MediationOptions(
    val preferredAuthentication: String? = null,
    val nonce: String? = null,
    val state: String? = null,
    val fallbackIntent: PendingIntent,
    val prompts: Set<AuthPrompt> = emptySet(),
    val preferredIntent: PendingIntent = fallbackIntent,
)
