package app.auth2

import androidx.concurrent.futures.CallbackToFutureAdapter
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import livedata.AsyncResult
import r10.one.auth.ArtifactResponse

/**
 * After the login screen came back: takes the session the login left (requested anew if it is not
 * cached), asks it for the artifacts, and hands the result to [completionHandler] and the future.
 */
class CompletionLambda(
    private val manager: AuthClient,
    private val completer: CallbackToFutureAdapter.Completer<AsyncResult<ArtifactResponse>>,
    private val callerState: AuthClient.LoginLauncher,
    private val completionHandler: (RawDataWithError<ArtifactResponse>) -> Unit,
) {
    suspend operator fun invoke() {
        val loaded = manager.authenticator.loadSessionRequest()
        val session = loaded.data
        val result: RawDataWithError<ArtifactResponse> =
            session?.let { manager.authScope.requestArtifact(it) } ?: RawDataWithError(loaded.toError(manager.context))
        completionHandler(result)
        completer.set(result)
    }
}

/**
 * Turns the artifact result of a finished login into the login's result, handed on through the
 * first commit's [ResultCallbackAdapter] (mediated: true).
 */
class CompletionHandlerAdapter(
    completionHandler: (DataWithError<ResultDataWhenSuccess>, Boolean) -> Unit,
) : (RawDataWithError<ArtifactResponse>) -> Unit {
    private val adapter = ResultCallbackAdapter(completionHandler)

    override fun invoke(result: RawDataWithError<ArtifactResponse>) {
        val error = result.error
        adapter(if (result.data != null || error == null) DataWithError(ResultDataWhenSuccess.SUCCESS, null) else DataWithError(error))
    }
}
