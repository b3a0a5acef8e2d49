/*
 * Loads the session request and then, if the activity is still alive, asks the authenticator to
 * authenticate request.element with the given type and prompts. callback runs only when that
 * launch fails; a successful launch produces no callback here.
 */
package app.auth2

import androidx.fragment.app.FragmentActivity
import app.auth.request.AuthPrompt
import app.error.AppError
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import r10.one.auth.SessionRequest

class SessionRequestLambda(
    val authClient: AuthClient,
    val activityRef: WeakReference<FragmentActivity>,
    val request: Ref.ObjectRef<SessionRequest>,
    val requestType: Class<*>,
    val flags: Set<AuthPrompt>,
    val callback: (AppError) -> Unit,
) {
    suspend operator fun invoke() {
        authClient.authenticator.loadSessionRequest()

        // If the activity has been collected, nothing is launched and callback is not invoked.
        val activity = activityRef.get() ?: return

        // request.element is read at this point, so the invocation uses whatever the holder
        // contains when invoke runs.
        val launchErr = authClient.authenticator.authenticate(
            request.element,
            activity,
            requestType,
            flags
        )
        if (!launchErr.isSuccess) {
            callback(launchErr.toError(authClient.context))
        }
    }
}
