/*
 * Handles the login activity's result. A cancel or an unexpected result code becomes an AppError,
 * which goes to callerState.onResult with false. RESULT_OK builds a future through
 * CompleterLauncher, and that path reports through completionHandler wrapped in
 * CompletionHandlerAdapter rather than through onResult.
 */
package app.auth2

import android.app.Activity
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.auth.request.InvalidRequestException
import app.error.AppError
import app.error.ContextError
import com.google.common.util.concurrent.ListenableFuture
import java.io.Serializable
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import livedata.AsyncResult
import r10.one.auth.ArtifactResponse
import app.crash.ErrorReporter

class LoginActivityResultHandler(
    val manager: AuthClient,
    val callerState: AuthClient.LoginLauncher,
    val completionHandler: (DataWithError<ResultDataWhenSuccess>, Boolean) -> Unit
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Set by the when below; null means the flow continues with the artifact request.
        var err: AppError? = null
        manager.context.let { ctx ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // No error: continue with the artifact request
                }
                Activity.RESULT_CANCELED -> {
                    val data = result.data
                    if (data != null) {
                        // API 33 added the class-typed getSerializableExtra; older versions use
                        // the untyped form with a safe cast, so a value that is not an AppError
                        // becomes null.
                        val serializable: Serializable? = if (Build.VERSION.SDK_INT >= 33) {
                            data.getSerializableExtra("ERROR", AppError::class.java)
                        } else {
                            data.getSerializableExtra("ERROR") as? AppError
                        }
                        // If the intent holds no AppError under ERROR, err stays null and the flow
                        // continues as it does for RESULT_OK.
                        err = serializable as AppError?
                    } else {
                        // A cancel that carries no intent at all is reported as an invalid
                        // request.
                        err = AuthErrorInfo(ctx, InvalidRequestException(ctx.getString(R.string.app_auth_error_invalid_request)))
                    }
                }
                else -> {
                    val e = UnexpectedCaseException("Either data or error is non-null")
                    e.stackTraceToString()
                    // Any other result code is sent to crash reporting and then wrapped with the
                    // context as the error.
                    ErrorReporter.getInstance().report(e)
                    err = ContextError(ctx, e)
                }
            }
        }

        val error = err
        if (error != null) {
            callerState.onResult?.invoke(DataWithError(error), false)
        } else {
            launchAndFinish()
        }
    }

    private fun launchAndFinish() {
        val handler = CompletionHandlerAdapter(completionHandler)
        val launchBody = CompleterLauncher(manager, callerState, handler)
        val task: ListenableFuture<AsyncResult<ArtifactResponse>> = CallbackToFutureAdapter.getFuture(launchBody)
    }
}
