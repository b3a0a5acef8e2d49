/*
 * Dialog button listener that sends the top page to point selection through ChargeNavigation; it
 * keeps no state and ignores the dialog interface.
 */
package app.click.topmenu

import android.content.DialogInterface
import app.click.topmenu.TopPageViewModel.ChargeNavigation
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class StartAuthClickListener : SerializableDialogButtonListener<TopPage>, Serializable {
    override fun onButtonClick(topPage: TopPage, dialogInterface: DialogInterface) {
        ChargeNavigation.startPointSelect(topPage)
    }
}
