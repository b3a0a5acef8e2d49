/*
 * Waits on an Int flow and lets a TimeoutCollector give up on the pending integrity task when an
 * emitted value matches attemptCounter.retryCount.
 */
package app.auth.callback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.google.android.gms.tasks.Task
import java.util.concurrent.atomic.AtomicBoolean

suspend fun CoroutineScope.awaitAssertion(
    flow: Flow<Int>,
    attemptCounter: AssertionParams,
    task: Task<IntegrityTokenResponse>,
    invokedCallback: AtomicBoolean,
    callback: AssertionCallback,
) {
    // The receiver scope goes to the collector, which cancels it on timeout.
    flow.collect(
        TimeoutCollector(
            attemptCounter,
            task,
            this,
            invokedCallback,
            callback
        )
    )
}
