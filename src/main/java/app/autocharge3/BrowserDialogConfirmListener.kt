/*
 * Dialog button listener that shows the browser's custom dialog, then runs a credit card operation
 * on the browser's view model, passing true.
 */
package app.autocharge3

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.common.activity.InternalBrowser

class BrowserDialogConfirmListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        // Throws ClassCastException unless the dialog is hosted by InternalBrowser.
        val browser = activity as InternalBrowser
        browser.showCustomDialog()
        AuthOperationViewModel.Operations.CreditCardOperation(browser.viewModel).execute(browser, true)
    }
}
