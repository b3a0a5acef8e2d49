/*
 * Dialog button listener that treats the host activity as the top page and starts the point
 * selection screen through ChargeNavigation; a host that is not a TopPage makes the cast throw.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.click.topmenu.TopPageViewModel.ChargeNavigation
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class OpenAuthSettingsListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        ChargeNavigation.startPointSelect(topPage)
    }
}
