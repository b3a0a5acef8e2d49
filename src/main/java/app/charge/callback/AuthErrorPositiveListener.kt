package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel
import java.io.Serializable

/**
 * Positive button of the point-charge device-auth error dialog: the page gets the failed result
 * of the message it waits for ([responseType]), then the user is led to the biometric settings.
 */
class AuthErrorPositiveListener(
    private val viewModel: PointChargeViewModel,
    private val responseType: String
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        viewModel.dispatchWebMessage(responseType)
        viewModel.userAuthorizationViewModel.checkBiometricStatus()
    }
}
