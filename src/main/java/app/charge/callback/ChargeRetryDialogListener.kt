/*
 * Does the same dispatch as ChargeReauthDialogListener, but from a dialog's action rather than its
 * cancel: the stored operation type goes to the view model as a web message.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogAction
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel
import java.io.Serializable

class ChargeRetryDialogListener(
    private val viewModel: PointChargeViewModel,
    private val callerOperationType: String
) : SerializableDialogAction, Serializable {

    override fun onAction(host: FragmentActivity?, dialog: DialogInterface?) {
        viewModel.dispatchWebMessage(callerOperationType)
    }
}
