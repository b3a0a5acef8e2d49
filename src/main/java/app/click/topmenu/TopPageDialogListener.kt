/*
 * Handles a dialog button press by treating the host activity as a TopPage, showing its loading
 * dialog, and rerunning the bank charge setting check through the page's view model with true as
 * the flag.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class TopPageDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(activity: FragmentActivity, dialogInterface: DialogInterface) {
        val topPage = activity as TopPage
        topPage.showLoadingDialog()
        val viewModel: TopPageViewModel = topPage.viewModel
        val handler = viewModel.BankChargeSettingHandler()
        handler.checkBankChargeSetting(topPage, true)
    }
}
