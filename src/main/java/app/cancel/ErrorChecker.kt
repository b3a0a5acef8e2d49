package app.cancel

import app.auth.request.CancelledAuthError
import app.auth.request.SessionException
import app.error.AppError
import java.util.concurrent.CancellationException

/**
 * Classifies app errors. Callers ask under several names; only the ones in the build are here.
 */
object ErrorChecker {

    /**
     * True when the error, or any cause below it, is a cancellation: the user turned down the
     * sign-in (CancelledAuthError) or the operation was cancelled (CancellationException).
     */
    @JvmStatic
    fun isCancellation(error: Throwable?): Boolean {
        var current = error
        val seen = HashSet<Throwable>()
        while (current != null && seen.add(current)) {
            if (current is CancelledAuthError || current is CancellationException) {
                return true
            }
            current = current.cause
        }
        return false
    }

    /**
     * True when the sign-in service no longer knows the cached session (it was revoked, expired or
     * the member signed out elsewhere): the session has to be requested anew.
     */
    @JvmStatic
    fun shouldClearSession(error: AppError): Boolean = error.cause is SessionException

    /**
     * True when the app error comes from a cancelled sign-in or operation (see isCancellation).
     */
    @JvmStatic
    fun isCancelError(error: AppError): Boolean = isCancellation(error.cause)
}
