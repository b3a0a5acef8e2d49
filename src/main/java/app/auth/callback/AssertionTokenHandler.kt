/*
 * Wraps the token from a successful Play Integrity response in a ClientAssertion, cancels the job
 * it was given, and passes the assertion to the callback.
 */
package app.auth.callback

import kotlinx.coroutines.Job as CancellableJob
import com.google.android.play.core.integrity.IntegrityTokenResponse
import r10.one.auth.ClientAssertion
import java.util.concurrent.atomic.AtomicBoolean

class AssertionTokenHandler(
    private val job: CancellableJob,
    private val invokedCallback: AtomicBoolean,
    private val callback: AssertionCallback,
) : (IntegrityTokenResponse) -> Unit {
    override fun invoke(response: IntegrityTokenResponse) {
        job.cancel()
        val token = response.token()
        val assertion = ClientAssertion(
            "urn:r10:attestation:android-playintegrity",
            token
        )
        // getAndSet flips the flag atomically, so if other handlers share this flag, only the
        // first one to reach it calls back.
        if (!invokedCallback.getAndSet(true)) {
            callback.onAssertionReady(assertion)
        }
    }
}
