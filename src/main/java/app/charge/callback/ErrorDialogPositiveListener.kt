package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonClickListener
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel
import java.io.Serializable

/**
 * Positive button of the point-charge biometrics dialog: biometric auth is selected, so the
 * biometric selection result is awaited, the progress shows and credentials are refreshed.
 */
class ErrorDialogPositiveListener(
    private val viewModel: PointChargeViewModel
) : SerializableDialogButtonClickListener, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface, which: Int) {
        viewModel.authOperationState.value = PointChargeViewModel.ChargeStep.SELECT_BIOMETRIC_AUTH
        viewModel.authTypeSelectViewModel.progressDialogState.value = true
        viewModel.authTypeSelectViewModel.refreshCredentials(emptySet())
    }
}
