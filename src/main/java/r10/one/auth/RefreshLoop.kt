/*
 * Retries refreshSession up to five attempts in total, doubling the wait from 500 ms after each
 * failure. Session and auth exceptions end the loop at once. After the fifth failure, that last
 * exception is rethrown.
 */
package r10.one.auth

import app.auth.request.SessionException as NonRetryableException
import app.auth.request.AuthException as UnrecoverableException
import kotlinx.coroutines.delay

internal suspend fun AuthSessionImpl.RefreshLoop() {
    val tries = 5
    var lastDelay = 500L
    var attempt = 1

    while (true) {
        try {
            refreshSession()
            return
        } catch (e: NonRetryableException) {
            throw e
        } catch (e: UnrecoverableException) {
            throw e
        } catch (e: Exception) {
            if (attempt >= tries) {
                throw e
            }
        }

        // determine next delay for backoff
        delay(lastDelay)
        lastDelay *= 2
        attempt++
    }
}
