/*
 * On a dialog button press, shows the loading dialog, then creates a fresh BankChargeHandler from
 * the top page's view model and runs its bank charge check with true.
 */
package app.click.topmenu

import android.content.DialogInterface
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class ShowAuthFlowClickListener : SerializableDialogButtonListener<TopPage>, Serializable {
    override fun onButtonClick(topPage: TopPage, dialogInterface: DialogInterface) {
        topPage.showLoadingDialog()
        val handler = topPage.viewModel.BankChargeHandler()
        handler.checkBankCharge(topPage, true)
    }
}
