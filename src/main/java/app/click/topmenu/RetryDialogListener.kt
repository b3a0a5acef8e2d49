/*
 * Retry button for the my-page login check. It shows the loading dialog, then reruns
 * checkMyPageLogin on a new MyPageLoginHandler with true as its second argument.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class RetryDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        topPage.showLoadingDialog()
        topPage.viewModel.MyPageLoginHandler().checkMyPageLogin(topPage, true)
    }
}
