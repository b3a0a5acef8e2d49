package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel
import java.io.Serializable

/**
 * Dismissal of the "use the recommended biometrics" dialog of the cash-charge web view: biometrics
 * stay off, so no biometric selection result is awaited any more.
 */
class ChargeDisableListener(
    private val viewModel: EdyToCashChargeViewModel
) : SerializableDialogDismissListener, Serializable {
    override fun onDismiss2(fragment: FragmentActivity?, dialog: DialogInterface?) {
        viewModel.additionalAuthOperation.value = EdyToCashChargeViewModel.ChargeAuthOperation.NONE
    }
}
