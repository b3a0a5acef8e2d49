/*
 * Handles the result of fetching a token and cookie together on the charge confirmation screen. A
 * non-null pair sends the current ID token, the token's a value and the cookie to
 * verifyCvvAndProceed. A null pair is turned into an AppError and routed by its cause. A
 * ValidationException sets the view model's idMismatch flag and logs out with a
 * ChargeRetryCallback. A later InvalidRequestException shows its dialog only while that flag is
 * still true, so the two branches coordinate through that saved state.
 */
package app.charge.listeners

import app.auth.request.InvalidRequestException
import app.auth2.AppAuthErrorInfo
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm
import livedata.AsyncResult
import r10.one.auth.Token
import params.DialogParams

class ChargeAuthResultHandler(
    private val viewModel: ChargeConfigViewModel,
    private val confirmScreen: ChargeConfigInfoConfirm,
) :
    (AsyncResult<Pair<Token, String>?>) -> Unit {
    override fun invoke(result: AsyncResult<Pair<Token, String>?>) {
        val tokenCookiePair = result.data
        if (tokenCookiePair != null) {
            confirmScreen.verifyCvvAndProceed(
                viewModel.userAuthorizationViewModel.currentIdToken().toString(),
                tokenCookiePair.first.a,
                tokenCookiePair.second
            )
        } else {
            val error = result.toAppError(confirmScreen)
            // Every branch except ValidationException dismisses the progress dialog itself; in
            // that branch, ChargeRetryCallback dismisses it when logout invokes the callback.
            when (error.cause) {
                is InvalidRequestException -> {
                    ProgressDialogFragment.dismissIfShowing(confirmScreen)
                    // A false or null flag means an InvalidRequestException only closes the
                    // progress dialog and shows nothing.
                    if (viewModel.idMismatch.value == true) {
                        val dialogParams = DialogParams().apply {
                            title = confirmScreen.getString(R.string.charge_method_display_text)
                            message = confirmScreen.getString(R.string.internal_common_err)
                            dismissListener = ConfirmTopPageListener()
                        }
                        StandardAlertDialogFragment.showDialog(confirmScreen, dialogParams)
                    }
                }
                is AppAuthErrorInfo.ValidationException -> {
                    // The flag is set before logout so that it is already true if an
                    // InvalidRequestException arrives afterwards. Because it is backed by
                    // SavedStateHandle, it also survives the view model being recreated from saved
                    // state.
                    viewModel.idMismatch.value = true
                    viewModel.userAuthorizationViewModel.logout(
                        ChargeRetryCallback(
                            confirmScreen, error
                        )
                    )
                }
                else -> {
                    ProgressDialogFragment.dismissIfShowing(confirmScreen)
                    confirmScreen.showErrorDialog(error)
                }
            }
        }
    }
}
