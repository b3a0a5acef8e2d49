package app.auth.callback

import kotlinx.coroutines.delay

/**
 * Every caller waits the same fixed 1_000 passed to delay.
 */
suspend fun delayCoroutine() {
    delay(1_000)
}
