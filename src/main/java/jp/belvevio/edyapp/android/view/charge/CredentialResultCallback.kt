/*
 * Handles the result of the login that authenticate starts in the view model. It acts only when
 * the pending additional-auth operation is CHARGE, and it clears that operation to NONE before
 * doing anything else. When data is present, the card's edyNo and issuerId go to
 * ErrorNotifier.notifyError with a TransactionCheckPaymentCallback. A null result is reported to
 * the page with error code 6. An error result is sent, by its cause, to a dialog, a logout or a
 * failure report.
 */
package jp.belvevio.edyapp.android.view.charge

import app.dialog.StandardAlertDialogFragment
import app.auth2.AppAuthErrorInfo
import app.charge.callback.ChargeErrorDialogHandler
import app.charge.callback.CashChargeWebViewReturnDialogAction as EdyToCashWebViewReturnDialogAction
import params.DialogParams
import app.biometric.ContextException
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel.ChargeAuthOperation
import app.edy.request.ErrorNotifier
import app.auth.request.InvalidRequestException

class CredentialResultCallback(val viewModel: EdyToCashChargeViewModel, val activity: EdyToCashChargeCustomWebView) : Function1<RawDataWithError<*>?, Unit> {
    override fun invoke(rawDataWithError: RawDataWithError<*>?) {
        val currentOperation = viewModel.additionalAuthOperation.value ?: ChargeAuthOperation.NONE
        if (currentOperation == ChargeAuthOperation.CHARGE) {
            viewModel.additionalAuthOperation.value = ChargeAuthOperation.NONE

            val view = activity
            val data = rawDataWithError
            // 成功した場合
            if (data != null && data.data != null) {
                val cardDetailsModel = view.chargeModel.feliCaDetails
                ErrorNotifier.notifyError(view, EdyToCashChargeCustomWebView.TransactionCheckPaymentCallback(view), cardDetailsModel.edyNo, cardDetailsModel.issuerId)
                // 失敗した場合
            } else if (data == null) {
                EdyToCashChargeViewModel.sendChargeResult(viewModel,6)
            } else {
                val error = data.toError(view)
                val cause = error.cause

                when (cause) {
                    is InvalidRequestException -> {
                        // The mismatch dialog appears only when an earlier ValidationException has
                        // set idMismatch. In either case the page receives error code 6.
                        if (viewModel.idMismatch.value == true) {
                            DialogParams().run {
                                title = view.getString(R.string.edy_not_match_user_info)
                                positiveText = view.getString(R.string.close_edy_not_match_user_info)
                                dismissListener = EdyToCashWebViewReturnDialogAction()
                                StandardAlertDialogFragment.showDialog(view, this)
                            }
                        }
                        EdyToCashChargeViewModel.sendChargeResult(viewModel,6)
                    }

                    is AppAuthErrorInfo.ValidationException -> {
                        // The mismatch is marked before logging out, so a later
                        // InvalidRequestException shows the mismatch dialog. The logout handler is
                        // given the original error.
                        viewModel.idMismatch.postValue(true)
                        viewModel.userAuthorizationViewModel.logout(
                            ChargeErrorDialogHandler(
                                viewModel,
                                view,
                                error
                            )
                        )
                    }

                    is ContextException.AuthError -> {
                        // Both network dialogs are tagged with "return_charge_result", which is
                        // the type that sendChargeResult(String) maps to error code 7.
                        viewModel.showRetryDialog(view, "return_charge_result")
                    }

                    is ContextException.ServerError -> {
                        viewModel.showDismissableDialog(view, "return_charge_result")
                    }

                    else -> {
                        // Any other cause is shown as a localized error dialog and is also
                        // reported to the page with error code 6.
                        EdyToCashChargeViewModel.showLocalizedError(view, error)
                        EdyToCashChargeViewModel.sendChargeResult(viewModel,6)
                    }
                }
            }

        }
    }

}
