package app.auth2

import app.coroutines.CoroutineLauncher
import app.futures.FutureAdapter
import kotlin.coroutines.CoroutineContext

class CompleterCallback(val owner: AuthClient.AuthScope, val coroutineContext: CoroutineContext, val service: AuthClient, val block: Function1<*, *>) : FutureAdapter.Attacher<Any?> {
    override fun attach(completer: FutureAdapter.ResultCallback<Any?>): Any? {
        // Starts the fetch coroutine in owner and returns what launch returns; completer travels
        // with it to receive the result.
        return CoroutineLauncher.launch(owner, null, ArtifactFetchLambda(coroutineContext, service, block, completer, owner, null), 3)
    }
}
