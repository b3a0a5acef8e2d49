package app.auth2

import androidx.fragment.app.FragmentActivity
import app.auth.request.AuthPrompt
import app.error.AppError
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import r10.one.auth.SessionRequest

class SessionRequestLambda(
    val manager2: AuthClient,
    val activityRef: WeakReference<FragmentActivity>,
    val request: Ref.ObjectRef<SessionRequest>,
    val requestType: Class<*>,
    val flags: Set<AuthPrompt>,
    val callback2: (AppError) -> Unit,
) {
    suspend operator fun invoke() {
        manager2.authenticator.loadSessionRequest()

        // If the activity has been collected, nothing is launched and callback2 is not invoked.
        val activity = activityRef.get() ?: return

        val launchErr = manager2.authenticator.authenticate(
            request.element,
            activity,
            requestType,
            flags
        )
        // Only a failed launch is reported; success produces no callback here.
        if (!launchErr.isSuccess) {
            callback2(launchErr.toError(manager2.context))
        }
    }
}
