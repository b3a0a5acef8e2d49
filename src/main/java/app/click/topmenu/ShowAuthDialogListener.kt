/*
 * Dialog button action that shows a loading dialog on the top page, then runs
 * checkBankAutoChargeSetting with true on a newly created BankAutoChargeSettingHandler.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class ShowAuthDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        activity as TopPage
        // The loading dialog is shown before the check starts, so it is already visible while the
        // check runs.
        activity.showLoadingDialog()
        activity.viewModel.BankAutoChargeSettingHandler().checkBankAutoChargeSetting(activity, true)
    }
}
