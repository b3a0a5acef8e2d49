/*
 * Dialog button listener that casts the host activity to InternalBrowser and asks its view model
 * to start the bank auto-charge setting login operation.
 */
package app.autocharge3

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.common.activity.InternalBrowser

class BankAutoChargeLoginListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        // The cast throws ClassCastException if any other activity hosts the dialog.
        val browser = activity as InternalBrowser
        browser.viewModel.startOperation(browser, AuthOperationViewModel.OperationType.BANK_AUTO_CHARGE_SETTING_LOGIN, false)
    }
}
