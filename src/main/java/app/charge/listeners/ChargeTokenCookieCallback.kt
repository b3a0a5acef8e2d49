/*
 * Receives the cookie that is fetched after a token was obtained, with that token's string passed
 * in by ChargeTokenResultHandler. With a cookie, it sends the current ID token, the stored token
 * and the cookie to verifyCvvAndProceed. Without one, it dismisses the progress dialog and shows
 * an error.
 */
package app.charge.listeners

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm

class ChargeTokenCookieCallback(
    private val viewModel: ChargeConfigViewModel,
    private val confirmScreen: ChargeConfigInfoConfirm,
    private val token: String
) : (RawDataWithError<String?>) -> Unit {
    override fun invoke(cookieWithError: RawDataWithError<String?>) {
        val cookie = cookieWithError.data
        if (cookie != null) {
            confirmScreen.verifyCvvAndProceed(
                viewModel.userAuthorizationViewModel.currentIdToken().toString(), token, cookie
            )
        } else {
            // Because the lambda is inline, the return below exits invoke, so an
            // InvalidRequestException leaves the screen with no dialog at all.
            confirmScreen.let {
                // プログレスダイアログをDismiss
                ProgressDialogFragment.dismissIfShowing(it)
                val appError = cookieWithError.toAppError(it.applicationContext)
                // InvalidRequestExceptionの場合は何もしない
                if (appError.cause is InvalidRequestException) return
                it.showErrorDialog(appError)
            }
        }
    }
}
