/*
 * Loads the stored session request and finishes it, clearing the client's artifact on success. It
 * reports success, or an AuthError wrapped as AuthErrorInfo, through the callback.
 */
package app.auth2

import app.auth.request.AuthError
import app.auth.request.AuthSession as AuthSessionRequest
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import kotlinx.coroutines.CoroutineScope

/**
 * トークンを破棄する
 */
internal suspend fun CoroutineScope.revokeToken(client: AuthClient, callback: (DataWithError<ResultDataWhenSuccess>) -> Unit) {
    val authenticator = client.authenticator

    val raw = authenticator.loadSessionRequest()
    val request: AuthSessionRequest? = raw.data
    // With no session request, the load result's own error goes to the callback and nothing else
    // runs.
    if (request == null) {
        callback(DataWithError(raw.toError(client.context)))
        return
    }

    try {
        request.finish()
        // Cleared only after finish returns, so an AuthError from finish leaves the artifact as it
        // was.
        client.artifact = null
        callback(DataWithError(ResultDataWhenSuccess.SUCCESS, null))
    } catch (throwable: AuthError) {
        callback(DataWithError(AuthErrorInfo(client.context, throwable)))
    }
}
