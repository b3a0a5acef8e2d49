/*
 * Handles the result of the credential authorization started by
 * PointChargeViewModel.startCredentialAuth, acting only while the step is CHARGE. Success replies
 * to the web page at once. Failures are routed by the cause of the derived AppError: some reply
 * with failure, some log out, and some open dialogs keyed by "return_precharge_authenticate"
 * instead of replying.
 */
package jp.belvevio.edyapp.android.view.charge

import app.biometric.ContextException as ApiError
import app.auth.request.InvalidRequestException
import app.auth2.AppAuthErrorInfo
import app.charge.callback.PointChargeErrorObserver
import app.charge.callback.PointChargeReturnDialogAction
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel.ChargeStep
import livedata.AsyncResult

class ChargeAuthResultHandler(
    private val viewModel: PointChargeViewModel,
    private val webView: PointChargeCustomWebView,
) : (AsyncResult<*>?) -> Unit {
    override fun invoke(result: AsyncResult<*>?) {
        // Only startCredentialAuth sets CHARGE, so stray or repeated results are dropped.
        if (viewModel.authOperationState.value ?: ChargeStep.NONE != ChargeStep.CHARGE) {
            return
        }

        // Resets the step before branching so this result is handled once; postValue applies it
        // asynchronously on the main thread.
        viewModel.authOperationState.postValue(ChargeStep.NONE)

        // Any non-null data counts as success; otherwise the result is turned into an AppError
        // below.
        if (result!!.data != null) {
            PointChargeViewModel.sendPrechargeAuthResult(viewModel, true)
        } else {
            val localizedError = result.toAppError(this.webView)
            val cause = localizedError.cause
            // When an earlier validation failure has flagged an ID mismatch, a dialog is shown
            // first, and its dismissal runs PointChargeReturnDialogAction; failure is replied to
            // the web page either way.
            if (cause is InvalidRequestException) {
                if (viewModel.idMismatchState.value == true) {
                    val alertDialog =
                        DialogParams().apply {
                            this.title = webView.getString(2131756262)
                            this.positiveLabel = webView.getString(2131755312)
                            this.dismissListener = PointChargeReturnDialogAction()
                        }
                    StandardAlertDialogFragment.showDialog(webView, alertDialog)
                }
                PointChargeViewModel.sendPrechargeAuthResult(viewModel, false)
            } else if (cause is AppAuthErrorInfo.ValidationException) {
                // Uses setValue so the flag is set at once for the next InvalidRequestException.
                // Logout reports through PointChargeErrorObserver, and no reply is sent here.
                viewModel.idMismatchState.setValue(true)
                viewModel.userAuthorizationViewModel.logout(
                    PointChargeErrorObserver(
                        viewModel,
                        webView,
                        localizedError,
                    ),
                )
            } else if (cause is ApiError.AuthError) {
                // Auth and server errors reply through their dialogs' listeners, not directly.
                viewModel.showAuthErrorDialog(webView, "return_precharge_authenticate")
            } else if (cause is ApiError.ServerError) {
                viewModel.showRetryDialog(webView, "return_precharge_authenticate")
            } else {
                // Any other cause is shown as a localized error and answered with failure.
                PointChargeViewModel.showLocalizedError(webView, localizedError)
                PointChargeViewModel.sendPrechargeAuthResult(viewModel, false)
            }
        }
    }
}
