/*
 * Dialog action that reports a failed native authentication to the edy-to-cash charge view model.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogAction
import java.io.Serializable
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class NativeAuthResultListener(private val viewModel: EdyToCashChargeViewModel) : SerializableDialogAction, Serializable {
    /**
     * Cancelling the dialog sends false as the native auth result.
     */
    override fun onAction(fragment: FragmentActivity, di: DialogInterface) {
        // Neither the host nor the dialog is read, so the same false result is sent from any host.
        viewModel.sendNativeAuthResult(false)
    }
}
