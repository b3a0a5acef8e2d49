/*
 * On a button click, starts the bank auto-charge setting login operation with standard login on
 * the hosting SelectAutoChargeSettingCancel activity's view model.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel

class BankAutoChargeLoginListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        // The cast throws if any other activity hosts the dialog.
        val host = activity as SelectAutoChargeSettingCancel
        host.viewModel.startOperation(
            host,
            AutoChargeViewModel.AuthOperation.BANK_AUTO_CHARGE_SETTING_LOGIN,
            isStandardLogin = true
        )
    }
}
