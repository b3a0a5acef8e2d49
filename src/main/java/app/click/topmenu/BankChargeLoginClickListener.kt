/*
 * Handles a dialog button press by starting user authorization on the top page's view model with
 * the BANK_CHARGE_LOGIN operation; the listener keeps no state of its own.
 */
package app.click.topmenu

import android.content.DialogInterface
import app.click.topmenu.TopPageViewModel.UserAuthOperation
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class BankChargeLoginClickListener : SerializableDialogButtonListener<TopPage>, Serializable {
    override fun onButtonClick(topPage: TopPage, dialogInterface: DialogInterface) {
        val op = UserAuthOperation.BANK_CHARGE_LOGIN
        topPage.viewModel.startUserAuthorization(topPage, op)
    }
}
