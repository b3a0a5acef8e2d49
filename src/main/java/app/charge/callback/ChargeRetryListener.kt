/*
 * Re-sends the stored operation type to the charge view model's web message handler when the
 * dialog action fires. Being Serializable lets the listener be kept with the dialog.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogAction
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel
import java.io.Serializable

class ChargeRetryListener(
    private val charge: EdyToCashChargeViewModel,
    private val callerOperationType: String
) : SerializableDialogAction, Serializable {

    override fun onAction(fragmentActivity: FragmentActivity, dialog: DialogInterface) {
        charge.handleWebMessage(callerOperationType)
    }
}
