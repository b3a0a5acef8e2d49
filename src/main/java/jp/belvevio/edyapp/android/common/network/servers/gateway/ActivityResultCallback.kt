/*
 * Adapts ApiAsyncTask callbacks to handlers bound to an activity, which is held only through a
 * WeakReference so a running task does not keep it from being collected. Each callback first
 * checks the activity with NfcUtils.isActivityGone. If it is gone, the event is recorded in
 * ErrorReporter as a ContextError and no handler runs. Otherwise onStart passes the task to the
 * optional asyncTaskHandler, onSuccess wraps the response as data, and onFailure turns it into an
 * AppError through DucServerError.ResultFactory before calling completionHandler.
 */
package jp.belvevio.edyapp.android.common.network.servers.gateway

import android.content.Context
import androidx.fragment.app.FragmentActivity
import edy.net.request.ApiAsyncTask
import app.charge.NfcUtils
import app.error.ContextError
import app.crash.ErrorReporter
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import java.lang.ref.WeakReference

internal class ActivityResultCallback<
    P : ApiRequest, D : ApiResponse, A : FragmentActivity>(
    activity: A,
    val completionHandler: (A, P, RawDataWithError<D>) -> Unit,
    val asyncTaskHandler: ((A, P, ApiAsyncTask<P, D>) -> Unit)?
) : ApiAsyncTask.ApiAsyncTaskCallbacks<P, D> {
    /**
     * The referent can be cleared at any time, so each callback reads it afresh instead of caching
     * it.
     */
    val activityRef = WeakReference(activity)

    @Suppress("UNCHECKED_CAST")
    override fun onStart(
        context: Context,
        request: P?,
        asyncTask: ApiAsyncTask<P, D>
    ) {
        val param = request as P
        // The activity is read into a local once, so the liveness check and the handler call use
        // the same reference.
        val activity = activityRef.get()
        if (NfcUtils.isActivityGone(activity)) {
            val contextError =
                ContextError(context, Exception("activity is finishing. parameter: $param"))
            contextError.stackTraceToString()
            ErrorReporter.getInstance().recordException(contextError)
        } else {
            asyncTaskHandler?.invoke(activity!!, param, asyncTask as ApiAsyncTask<P, D>)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(
        response: D?,
        context: Context,
        request: P?
    ) {
        val result = response as D?
        val param = request as P
        val activity = activityRef.get()
        if (NfcUtils.isActivityGone(activity)) {
            val contextError = ContextError(
                context,
                Exception("activity is finishing. parameter: $param, result: $result")
            )
            contextError.stackTraceToString()
            ErrorReporter.getInstance().recordException(contextError)
        } else {
            // A failure always reaches completionHandler as an error, even with a null response,
            // which ResultFactory turns into UnexpectedContextError.
            completionHandler(
                activity!!,
                param,
                RawDataWithError(DucServerError.ResultFactory.createResult(context, result))
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(
        response: D?,
        context: Context,
        request: P?
    ) {
        val result = response as D?
        val param = request as P
        val activity = activityRef.get()
        if (NfcUtils.isActivityGone(activity)) {
            val contextError = ContextError(
                context,
                Exception("activity is finishing. parameter: $param, result: $result")
            )
            contextError.stackTraceToString()
            ErrorReporter.getInstance().recordException(contextError)
        } else {
            // The error slot is null here, but result can still be null if the task supplied no
            // response.
            completionHandler(activity!!, param, RawDataWithError(result, null))
        }
    }
}
