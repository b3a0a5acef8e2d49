/*
 * On a button press, sends the edy2cash device-auth click log, replies according to the operation
 * type given at construction, then checks biometric status through the view model's sign-in view
 * model.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.analytics.params.Analytics
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class OperationResultListener(
    private val viewModel: EdyToCashChargeViewModel,
    private val callerOperationType: String
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, di: DialogInterface) {
        // The click log is sent first, whatever the operation type.
        Analytics.sendClickLog("[Edy_Android_app]edy2cash:er_deviceauth", "edy2cash_er_deviceauth_set")
        // Only these two type strings are recognised. Any other value skips the reply and goes
        // straight to the biometric check.
        if (callerOperationType == "return_native_auth") {
            viewModel.sendNativeAuthResult(false)
        } else if (callerOperationType == "return_charge_result") {
            // Goes through the companion's sendChargeResult with the view model and the number 7,
            // not through an instance method with a string.
            EdyToCashChargeViewModel.sendChargeResult(
                viewModel,
                7
            )
        }
        val userAuthorizationViewModel =
            viewModel.userAuthorizationViewModel
        userAuthorizationViewModel.checkBiometricStatus()
    }
}
