/*
 * Handles the biometric prompt's outcome for point charging, but only while the view model is
 * waiting on a biometric selection. It clears that wait state first. On success it records
 * biometrics as the auth type, moves auth selection on and tells the web page. On failure it shows
 * the error, then reports failure unless the cause is a validation error.
 */
package jp.belvevio.edyapp.android.view.charge

import app.auth2.AppAuthErrorInfo
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel.ChargeStep

class BiometricAuthResultHandler(
    private val viewModel: PointChargeViewModel,
    private val webView: PointChargeCustomWebView,
) : (DataWithError<*>?) -> Unit {
    override fun invoke(result: DataWithError<*>?) {
        // Elvis binds tighter than !=, so a null state counts as NONE and is ignored.
        if (viewModel.authOperationState.value ?: ChargeStep.NONE != ChargeStep.SELECT_BIOMETRIC_AUTH) {
            return
        }

        viewModel.authOperationState.postValue(ChargeStep.NONE)
        if (result!!.isSuccess) {
            viewModel.pointChargeModel.authType = ChargeAuthViewModel.ChargeAuthType.AUTH_TYPE_BIOMETRICS
            viewModel.selectAuthType()
            viewModel.sendNativeAuthResult(true)
        } else {
            // 生体認証失敗
            val error = result.toAppError(this.webView)
            viewModel.authTypeSelectViewModel.handleError(this.webView, error)
            if (error.cause !is AppAuthErrorInfo.ValidationException) {
                viewModel.sendNativeAuthResult(false)
            }
        }
    }
}
