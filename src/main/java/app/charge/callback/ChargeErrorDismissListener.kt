package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.top.TopPage
import toppage.TopPageParams
import java.io.Serializable

/**
 * Closing button of a charge-setting error shown over a completion screen (kind 0: the credit card
 * charge completion): the user leaves the screen for the top page, as its back key does.
 */
class ChargeErrorDismissListener(private val kind: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(host: FragmentActivity, dialog: DialogInterface) {
        TopPage.startTopPage(host, TopPageParams.TopPageTransition(), false)
        host.finish()
    }
}
