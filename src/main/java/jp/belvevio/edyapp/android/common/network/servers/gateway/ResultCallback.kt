/*
 * Forwards each ApiAsyncTask result to completionHandler together with the Context the task
 * supplies, with no activity or liveness check. On success the response is passed as data, and on
 * failure it is turned into an AppError through DucServerError.ResultFactory.
 */
package jp.belvevio.edyapp.android.common.network.servers.gateway

import android.content.Context
import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

internal class ResultCallback<P : ApiRequest, D : ApiResponse>(
    val completionHandler: (Context, P, RawDataWithError<D>) -> Unit
) : ApiAsyncTask.ApiAsyncTaskCallbacks<P, D> {
    val asyncTaskHandler: ((Context, P, ApiAsyncTask<P, D>) -> Unit)? = null

    @Suppress("UNCHECKED_CAST")
    override fun onStart(
        context: Context,
        request: P?,
        asyncTask: ApiAsyncTask<P, D>
    ) {
        val param = request as P
        asyncTaskHandler?.invoke(context, param, asyncTask as ApiAsyncTask<P, D>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(
        response: D?,
        context: Context,
        request: P?
    ) {
        val result = response as D?
        val param = request as P
        // The handler is called even for a null response, which arrives as UnexpectedContextError
        // rather than being dropped.
        completionHandler(
            context,
            param,
            RawDataWithError(DucServerError.ResultFactory.createResult(context, result))
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(
        response: D?,
        context: Context,
        request: P?
    ) {
        val result = response as D?
        val param = request as P
        // The error is null here, and a null response is passed on as null data.
        completionHandler(context, param, RawDataWithError(result, null))
    }
}
