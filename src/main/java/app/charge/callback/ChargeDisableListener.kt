package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel
import java.io.Serializable

/**
 * Closing of the "use the recommended biometrics" dialog of the cash-charge web view (after either
 * button or a cancel): the web view's own progress is taken down, so the page can be used again.
 * A biometric choice goes on through the charge-auth view model's own progress state.
 */
class ChargeDisableListener(
    private val viewModel: EdyToCashChargeViewModel
) : SerializableDialogDismissListener, Serializable {
    override fun onDismiss(fragment: FragmentActivity?, dialog: DialogInterface?) {
        viewModel.progressDialogState.value = false
    }
}
