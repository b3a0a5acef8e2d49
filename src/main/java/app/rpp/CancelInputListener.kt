/*
 * Dismiss listener for RppUpDownInput's dialogs that passes the screen itself to its view model's
 * onDialogDismissed; UpDownResponseHandler attaches it only to retryable error dialogs.
 */
package app.rpp

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput
import java.io.Serializable

internal class CancelInputListener(
    private val rppUpDownInput: RppUpDownInput
) : SerializableDialogDismissListener, Serializable {
    override fun onDismiss(fragment: FragmentActivity, dialog: DialogInterface) {
        rppUpDownInput.viewModel.onDialogDismissed(rppUpDownInput)
    }
}
