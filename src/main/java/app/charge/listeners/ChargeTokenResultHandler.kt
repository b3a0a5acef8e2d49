/*
 * First step of a two-step chain. A successful token result triggers fetchArtifactString, whose
 * cookie goes to a ChargeTokenCookieCallback that holds the token's a value, which then calls
 * verifyCvvAndProceed. A missing token dismisses the progress dialog and shows the converted
 * error, except that an InvalidRequestException stops there.
 */
package app.charge.listeners

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm
import r10.one.auth.Token

class ChargeTokenResultHandler(
    private val viewModel: ChargeConfigViewModel,
    private val confirmScreen: ChargeConfigInfoConfirm
) :
    (DataWithError<Token>) -> Unit {
    override fun invoke(tokenWithError: DataWithError<Token>) {
        val token = tokenWithError.data
        when {
            token != null -> {
                // The progress dialog stays open while the cookie is fetched;
                // ChargeTokenCookieCallback dismisses it if no cookie comes back.
                viewModel.userAuthorizationViewModel.fetchArtifactString(
                    ChargeTokenCookieCallback(
                        viewModel, confirmScreen, token.a
                    )
                )
            }
            else -> {
                confirmScreen.let {
                    // プログレスダイアログをDismiss
                    ProgressDialogFragment.dismissIfShowing(it)
                    val appError = tokenWithError.toAppError(it.applicationContext)
                    // InvalidRequestExceptionの場合は何もしない
                    if (appError.cause is InvalidRequestException) return
                    appError.let(confirmScreen::showErrorDialog)
                }
            }
        }
    }
}
