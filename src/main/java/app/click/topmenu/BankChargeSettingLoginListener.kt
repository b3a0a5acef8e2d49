package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.click.topmenu.TopPageViewModel.UserAuthOperation
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class BankChargeSettingLoginListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        val viewModel = topPage.viewModel
        // Starts login tagged BANK_CHARGE_SETTING_LOGIN inside the charge flow.
        // UnlinkThenLoginResultHandler makes the same call after a successful unlink.
        viewModel.startUserAuthorization(topPage, UserAuthOperation.BANK_CHARGE_SETTING_LOGIN, showProgress = true)
    }
}
