package app.cancel

import app.auth.request.CancelledAuthError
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
}
