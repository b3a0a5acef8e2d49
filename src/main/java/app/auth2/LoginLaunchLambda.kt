/*
 * Waits for the authenticator to process the login started with launcherKey and launcher. It
 * reports SUCCESS when the result carries data and the converted error otherwise. A cancel returns
 * without calling callback, so the Boolean passed is always false.
 */
package app.auth2

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess

class LoginLaunchLambda(
    val manager: AuthClient,
    val launcherKey: AuthClient.MediationOptions,
    val launcher: ActivityResultLauncher<Intent>,
    val callback: (DataWithError<ResultDataWhenSuccess>, Boolean) -> Unit
) {
    suspend operator fun invoke() {
        val result = manager.authenticator.handleLoginResult(launcherKey, launcher)
        val err = result.first

        val isCancel = result.second
        if (isCancel) return

        val finalResult =
            if (err.data != null) DataWithError(ResultDataWhenSuccess.SUCCESS, null) else DataWithError(err.toError(manager.context))
        callback(finalResult, isCancel)
    }
}
