package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

/**
 * Starts user authorization for RAKUTEN_ID_CHARGE_LOGIN with isRaCookie set to true (the cookie entry point, as the view model starts this login).
 */
class RakutenIdLoginListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        topPage.viewModel.startUserAuthorization(
            topPage,
            TopPageViewModel.UserAuthOperation.RAKUTEN_ID_CHARGE_LOGIN,
            isRaCookie = true
        )
    }
}
