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

    /** Same as [isCancellation]. */
    @JvmStatic
    fun isCancel(error: Throwable?): Boolean = isCancellation(error)

    /**
     * True when the member has to sign in again: the sign-in was turned down or the cached session
     * is no longer known.
     */
    @JvmStatic
    fun requiresLogin(error: AppError): Boolean = isCancellation(error) || shouldClearSession(error)

    /** Same as [shouldClearSession]: the error is the sign-in service refusing the cached session. */
    @JvmStatic
    fun isAuthError(error: AppError): Boolean = shouldClearSession(error)

    /** Same as [shouldClearSession]: nothing but a new sign-in gets past this error. */
    @JvmStatic
    fun isFatal(error: AppError): Boolean = shouldClearSession(error)

    /**
     * True when the sign-in service no longer knows the cached session (it was revoked, expired or
     * the member signed out elsewhere): the session has to be requested anew.
     */
    @JvmStatic
    fun shouldClearSession(error: AppError): Boolean = error.cause is SessionException

    /** The same test for an app error: true when the user or the operation cancelled it. */
    @JvmStatic
    fun isCancelError(error: AppError): Boolean = isCancellation(error)

    /**
     * True when the error's dialog closes the operation (the member or the operation cancelled it),
     * so dismissing it leads back rather than offering the step again.
     */
    @JvmStatic
    fun hasCancelAction(error: AppError): Boolean = isCancellation(error)

    /**
     * True when trying again may succeed: the error, or a cause below it, is a network, timeout or
     * service failure (RetryableAuthError).
     */
    @JvmStatic
    fun isRetryable(error: AppError): Boolean {
        var current: Throwable? = error
        val seen = HashSet<Throwable>()
        while (current != null && seen.add(current)) {
            if (current is app.auth.request.RetryableAuthError) {
                return true
            }
            current = current.cause
        }
        return false
    }
    /**
     * True when closing the error's dialog should also leave the screen for the top page: the
     * sign-in service no longer knows the session, so the charge cannot go on from here.
     */
    @JvmStatic
    fun isDismissable(error: AppError): Boolean = shouldClearSession(error)
}
