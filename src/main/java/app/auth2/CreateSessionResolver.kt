package app.auth2

import androidx.concurrent.futures.CallbackToFutureAdapter
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import kotlinx.coroutines.launch
import livedata.AsyncResult

/**
 * Creates the session without the browser (the stored one, refreshed when due) and reports
 * SUCCESS or the error to [handler] and to the future.
 */
class CreateSessionResolver(
    private val client: AuthClient,
    private val launcher: AuthClient.LoginLauncher,
    private val handler: (DataWithError<ResultDataWhenSuccess?>) -> Unit,
) : CallbackToFutureAdapter.Resolver<AsyncResult<ResultDataWhenSuccess>> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<AsyncResult<ResultDataWhenSuccess>>): Any {
        return client.launch {
            val loaded = client.authenticator.loadSessionRequest()
            val result: DataWithError<ResultDataWhenSuccess> =
                if (loaded.data != null) DataWithError(ResultDataWhenSuccess.SUCCESS, null)
                else DataWithError(loaded.toError(client.context))
            handler(result)
            completer.set(result)
        }
    }
}
