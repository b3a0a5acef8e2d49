/*
 * Dialog button action that starts user authorization on the top page for the CHARGE_SETTING_LOGIN
 * operation with isRaCookie set to true.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * Implementing Serializable lets the listener be written into a Bundle along with its dialog.
 */
class ChargeSettingLoginListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        activity as TopPage
        activity.viewModel.startUserAuthorization(activity,
            TopPageViewModel.UserAuthOperation.CHARGE_SETTING_LOGIN, isRaCookie = true)
    }
}
