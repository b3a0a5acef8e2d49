/*
 * Dialog button handler that starts user authentication: it reaches the page's
 * userAuthorizationViewModel through its view model and calls authenticate with the page.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod
import java.io.Serializable

class AuthRequestListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        // Throws ClassCastException if the dialog sits on any other activity.
        val page = fragment as LeadToSelectChargeMethod
        val viewModel = page.viewModel
        val auth = viewModel.userAuthorizationViewModel
        auth.authenticate(page)
    }
}
