package chargedialog

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.click.topmenu.TopPageViewModel
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * Login button of the My Page login error dialog on TopPage: starts the My Page login
 * authorization again, with progress shown. The host must be TopPage.
 */
class ChargeDialogCallbacks : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        topPage.viewModel.startUserAuthorization(
            topPage, TopPageViewModel.UserAuthOperation.MYPAGE_LOGIN, showProgress = true
        )
    }
}
