/*
 * A resolver for CallbackToFutureAdapter.getFuture, which calls attachCompleter at once. That call
 * launches a coroutine in manager's scope running CompletionLambda with the completer, so the
 * future resolves when that lambda sets it; the returned Job serves only as the future's tag.
 */
package app.auth2

import androidx.concurrent.futures.CallbackToFutureAdapter
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import kotlinx.coroutines.launch
import livedata.AsyncResult
import r10.one.auth.ArtifactResponse

class CompleterLauncher(
    val manager: AuthClient,
    val callerState: AuthClient.LoginLauncher,
    val completionHandler: (RawDataWithError<ArtifactResponse>) -> Unit
    ) : CallbackToFutureAdapter.Resolver<AsyncResult<ArtifactResponse>> {
    override fun attachCompleter(
        completer: CallbackToFutureAdapter.Completer<AsyncResult<ArtifactResponse>>
    ): Any {
        return manager.launch {
            CompletionLambda(manager, completer, callerState, completionHandler)()
        }
    }
}
