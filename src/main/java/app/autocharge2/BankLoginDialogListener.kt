/*
 * On a button click, shows the host's confirm dialog first and then runs the Edy link flow against
 * the SelectAutoChargeSettingCancel host's view model, with charge my-page registration enabled.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel

class BankLoginDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val host = activity as SelectAutoChargeSettingCancel
        host.showConfirmDialog()
        AutoChargeViewModel.AutoChargeOperations.EdyLinkFlow(host.viewModel)
            .execute(host, isChargeMyPageRegister = true)
    }
}
