package app.auth.callback

import app.coroutines.DelayHelper

/**
 * Every caller waits the same fixed 1_000 passed to DelayHelper.delay.
 */
suspend fun delayCoroutine() {
    DelayHelper.delay(1_000)
}
