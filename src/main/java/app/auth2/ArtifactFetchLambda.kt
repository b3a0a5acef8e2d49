/*
 * Runs on the supplied coroutine context, loads the stored session request and, when it has data,
 * asks resultHolder for an artifact with it; otherwise it wraps the load error. The same result
 * goes first to the optional callback and then to the completer, which resolves the waiting
 * future.
 */
package app.auth2

import androidx.concurrent.futures.CallbackToFutureAdapter
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import livedata.AsyncResult
import r10.one.auth.ArtifactResponse

class ArtifactFetchLambda(
    val context: CoroutineContext,
    val manager: AuthClient,
    val callback: ((RawDataWithError<ArtifactResponse>) -> Unit)?,
    val completer: CallbackToFutureAdapter.Completer<AsyncResult<ArtifactResponse>>,
    val resultHolder: AuthClient.AuthScope,
) {
    suspend operator fun invoke() {
        withContext(context) {
            val loaded = manager.authenticator.loadSessionRequest()
            val session = loaded.data
            val res: RawDataWithError<ArtifactResponse> =
                session?.let { sess ->
                    resultHolder.requestArtifact(sess)
                }
                    ?: RawDataWithError(loaded.toError(manager.context))

            callback?.invoke(res)
            completer.set(res)
        }
    }
}
