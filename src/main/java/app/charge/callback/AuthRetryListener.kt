/*
 * Handles the button that moves a charge from device authentication to password authentication. It
 * stores the password setting, logs the event and marks the charge model as
 * password-authenticated, then reports back along the path named by callerOperationType.
 */
package app.charge.callback

import app.analytics.params.Analytics
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel
import app.charge.AutoChargeSettings
import java.io.Serializable

class AuthRetryListener(
    private val charge: EdyToCashChargeViewModel,
    private val callerOperationType: String
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {

        AutoChargeSettings.setPasswordAuth(activity)
        Analytics.trackAction("[Edy_Android_app]edy2cash:er_deviceauth", "edy2cash_er_deviceauth_notset")
        charge.edyToCashChargeModel.authType = ChargeAuthViewModel.ChargeAuthType.AUTH_TYPE_PASSWORD
        // Only the two listed operation types report onward. Any other string keeps just the
        // setting and model changes made above.
        when {
            callerOperationType == "return_native_auth" -> charge.sendNativeAuthResult(false)
            callerOperationType == "return_charge_result" -> EdyToCashChargeViewModel.sendChargeResult(charge, 7)
        }
    }
}
