/*
 * When the dialog it is attached to is cancelled, sends the operation type captured at
 * construction to the point-charge view model as a web message. The host and dialog arguments are
 * not used.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogCancelListener
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel
import java.io.Serializable

class ChargeReauthDialogListener(
    private val viewModel: PointChargeViewModel,
    private val callerOperationType: String
) : SerializableDialogCancelListener<FragmentActivity>, Serializable {

    override fun onCancel(host: FragmentActivity, dialog: DialogInterface) {
        viewModel.dispatchWebMessage(callerOperationType)
    }
}
