/*
 * When a dialog is cancelled, passes the caller operation type given at construction to the
 * edy-to-cash charge view model's sendChargeResult.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogCancelListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class CallerOperationListener constructor(
    private val viewModel: EdyToCashChargeViewModel,
    private val callerOperationType: String
): SerializableDialogCancelListener<FragmentActivity>, Serializable {
    override fun onCancel(fragment: FragmentActivity, di: DialogInterface) {
        // The string is passed unchanged, and the host and dialog arguments are not used.
        viewModel.sendChargeResult(callerOperationType)
    }
}
