/*
 * Configures a mediated login request: when invoked with the request's intents, it points both at
 * one activity class, using the caller's PendingIntent flags, and appends the caller's prompts to
 * those already set.
 */
package app.auth2

import android.app.PendingIntent
import android.content.Intent
import app.auth.request.AuthPrompt
import app.auth.request.AuthRequestIntents

class PromptSessionConfigurator(
    private val authClient: AuthClient,
    private val clazz: Class<*>,
    private val flags: Int,
    private val prompts: Set<AuthPrompt>,
) : (AuthRequestIntents) -> Unit {

    override fun invoke(session: AuthRequestIntents) {
        val context = authClient.context
        val intent0 = Intent(context, clazz)
        val intent1 = Intent(context, clazz)

        // Request codes 0 and 1 keep the two PendingIntents separate, since their Intents are
        // otherwise equal and would match the same one.
        session.primaryIntent   = PendingIntent.getActivity(context, 0, intent0, flags)
        session.secondaryIntent = PendingIntent.getActivity(context, 1, intent1, flags)

        // Appends rather than replaces, so prompts already on the session are kept.
        session.prompts = session.prompts + prompts.toTypedArray()
    }
}
