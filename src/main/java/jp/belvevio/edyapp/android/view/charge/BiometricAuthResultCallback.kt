/*
 * Handles the outcome of a biometric prompt for the charge web view. It acts only while the view
 * model's pending additional-auth operation is SELECT_BIOMETRIC_AUTH, and it resets that operation
 * to NONE first, so a second delivery of a result is ignored.
 */
package jp.belvevio.edyapp.android.view.charge

import app.auth2.AppAuthErrorInfo
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel.ChargeAuthType
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel.ChargeAuthOperation

class BiometricAuthResultCallback(val viewModel: EdyToCashChargeViewModel, val activity: EdyToCashChargeCustomWebView) : Function1<DataWithError<*>?, Unit> {
    override fun invoke(result: DataWithError<*>?) {
        val currentOperation = viewModel.additionalAuthOperation.value ?: ChargeAuthOperation.NONE
        if (currentOperation == ChargeAuthOperation.SELECT_BIOMETRIC_AUTH) {
            viewModel.additionalAuthOperation.value = ChargeAuthOperation.NONE

            if (result!!.isSuccess()) {
                viewModel.edyToCashChargeModel.authType = ChargeAuthType.AUTH_TYPE_BIOMETRICS
                viewModel.selectAuthType()
                // 生体認証が成功の結果を通知
                viewModel.sendNativeAuthResult(true)
            } else {
                // On failure the error goes to the auth-type view model for handling. A
                // ValidationException is not reported to the page as a failed native auth.
                val error = result.toError(activity)
                viewModel.authTypeSelectViewModel.handleError(activity, error)
                // 生体認証が失敗の結果を通知
                if (error.cause !is AppAuthErrorInfo.ValidationException) {
                    viewModel.sendNativeAuthResult(false)
                }
            }
        }
    }

}
