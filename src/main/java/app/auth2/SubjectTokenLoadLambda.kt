/*
 * Resumes the pending session through authService, stores the returned artifact on manager and
 * reports SUCCESS. An AuthError is reported as AuthErrorInfo instead, while other exceptions
 * propagate to the caller.
 */
package app.auth2

import app.auth.request.AuthError
import app.auth.request.idToken
import app.auth.token.ClaimType
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import java.util.Objects
import r10.one.auth.PendingSession

class SubjectTokenLoadLambda(
    val manager: AuthClient,
    val session: PendingSession,
    val callback: (DataWithError<ResultDataWhenSuccess>) -> Unit,
) {
    suspend operator fun invoke() {
        try {
            val artifact = manager.authService.value.resumeSession(session)
            val subject = Objects.toString(artifact.idToken.b()[ClaimType.SUBJECT.toString()])
            // The artifact is stored before the callback so that code reacting to SUCCESS can read
            // manager.artifact.
            manager.artifact = artifact
            callback(DataWithError(ResultDataWhenSuccess.SUCCESS, null))
        } catch (e: AuthError) {
            callback(DataWithError(AuthErrorInfo(manager.context, e)))
        }
    }
}
