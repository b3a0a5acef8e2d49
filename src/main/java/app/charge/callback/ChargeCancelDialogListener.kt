/*
 * Restarts credential authentication through PointChargeViewModel each time the dialog it is
 * attached to is dismissed; the host and dialog arguments are ignored. PointChargeErrorObserver
 * sets it as its error dialog's dismiss action.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel
import java.io.Serializable

class ChargeCancelDialogListener(
    private val viewModel: PointChargeViewModel
) : SerializableDialogDismissListener, Serializable {

    override fun onDismiss(host: FragmentActivity?, dialog: DialogInterface?) {
        PointChargeViewModel.startCredentialAuth(viewModel)
    }
}
