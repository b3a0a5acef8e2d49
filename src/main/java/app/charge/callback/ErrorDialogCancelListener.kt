package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogAction
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel
import java.io.Serializable

/**
 * Cancel of the point-charge biometrics dialog: biometrics stay off, so no biometric selection
 * result is awaited any more.
 */
class ErrorDialogCancelListener(
    private val viewModel: PointChargeViewModel
) : SerializableDialogAction, Serializable {
    override fun onAction(fragment: FragmentActivity?, dialog: DialogInterface?) {
        viewModel.authOperationState.value = PointChargeViewModel.ChargeStep.NONE
    }
}
