/*
 * Dialog button listener that starts the charge setting check on the top page;
 * AuthStatusNavigation passes it to the position-seven status dialog.
 */
package app.click.topmenu

import android.content.DialogInterface
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class ReturnToTopClickListener : SerializableDialogButtonListener<TopPage>, Serializable {
    override fun onButtonClick(topPage: TopPage, dialogInterface: DialogInterface) {
        topPage.viewModel.startChargeSettingCheck(topPage)
    }
}
