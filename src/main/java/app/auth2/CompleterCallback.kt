/*
 * Runs a coroutine behind a CallbackToFutureAdapter future.
 */
package app.auth2

import androidx.concurrent.futures.CallbackToFutureAdapter
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import livedata.AsyncResult
import r10.one.auth.ArtifactResponse

class CompleterCallback(val owner: AuthClient.AuthScope, val coroutineContext: CoroutineContext, val service: AuthClient, val block: (RawDataWithError<ArtifactResponse?>) -> Unit) : CallbackToFutureAdapter.Resolver<AsyncResult<ArtifactResponse>> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<AsyncResult<ArtifactResponse>>): Any? {
        // When the adapter attaches its completer, ArtifactFetchLambda runs in the owner scope; it
        // receives the completer to settle the future and block to report the RawDataWithError
        // result.
        return owner.launch { ArtifactFetchLambda(coroutineContext, service, block, completer, owner)() }
    }
}
