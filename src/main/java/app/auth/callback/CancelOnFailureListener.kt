/*
 * Handles failure of the integrity task: it prints the message, cancels the job, and reports a
 * null assertion unless the shared flag was already set.
 */
package app.auth.callback

import kotlinx.coroutines.Job as CancellableJob
import com.google.android.gms.tasks.OnFailureListener
import java.util.concurrent.atomic.AtomicBoolean

class CancelOnFailureListener(
    private val job: CancellableJob,
    private val invokedCallback: AtomicBoolean,
    private val callback: AssertionCallback,
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        print(exception.message)
        job.cancel()
        if (!invokedCallback.getAndSet(true)) {
            callback.onAssertionReady(null)
        }
    }
}
