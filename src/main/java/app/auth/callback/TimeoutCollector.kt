/*
 * Collects the Int flow for awaitAssertion and abandons a still-pending integrity task on a
 * matching emission. It cancels the coroutine scope and reports a null assertion through the
 * shared once-only flag.
 */
package app.auth.callback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.google.android.gms.tasks.Task
import java.util.concurrent.atomic.AtomicBoolean

class TimeoutCollector(
    private val attemptCounter: AssertionParams,
    private val task: Task<IntegrityTokenResponse>,
    private val scope: CoroutineScope,
    private val invokedCallback: AtomicBoolean,
    private val callback: AssertionCallback,
) :
    FlowCollector<Int> {
    // Gives up with a null assertion once the expected value arrives while the task is still pending.
    override suspend fun emit(value: Int) {
        // Only an exact match triggers. With retryCount 3, the value 3 fires while 2 or 4 do
        // nothing, and a task that is already complete is left alone.
        if (value == attemptCounter.retryCount && task.isComplete.not()) {
            // Cancelling stops further collection, but the non-suspending callback below still
            // runs.
            scope.cancel()
            if (!invokedCallback.getAndSet(true)) {
                callback.onAssertionReady(null)
            }
        }
    }
}
