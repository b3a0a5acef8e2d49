package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.AutoChargeSettings
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel
import java.io.Serializable

/**
 * Negative button of the point-charge device-auth error dialog: the charge falls back to password
 * auth (stored and in the session), and the page gets the failed result of [responseType].
 */
class AuthErrorNegativeListener(
    private val viewModel: PointChargeViewModel,
    private val responseType: String
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        AutoChargeSettings.setPasswordAuth(fragment)
        viewModel.pointChargeModel.authType = ChargeAuthViewModel.ChargeAuthType.AUTH_TYPE_PASSWORD
        viewModel.dispatchWebMessage(responseType)
    }
}
