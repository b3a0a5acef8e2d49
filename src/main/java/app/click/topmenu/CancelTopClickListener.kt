/*
 * Handles a dialog button press by starting the charge setting check on the top page;
 * ShowErrorDialogAction attaches it to its dialog.
 */
package app.click.topmenu

import android.content.DialogInterface
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class CancelTopClickListener : SerializableDialogButtonListener<TopPage>, Serializable {
    override fun onButtonClick(topPage: TopPage, dialogInterface: DialogInterface) {
        topPage.viewModel.startChargeSettingCheck(topPage)
    }
}
