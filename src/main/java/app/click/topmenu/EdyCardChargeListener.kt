/*
 * Dialog button action that unlinks a card: it reads edyNo and idm from the current context of a
 * BankAutoChargeSettingHandler, shows a loading dialog, and sends an unlink request whose result
 * goes to UnlinkToastResultHandler.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.top.TopPage
import app.edy.request.EdyOnlineRequests

class EdyCardChargeListener: SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        activity as TopPage
        // A null context makes the click do nothing, and no loading dialog appears.
        activity.viewModel.BankAutoChargeSettingHandler().currentContext()?.let {
            // Each !! throws NullPointerException when label or name is null.
            val edyNo = it.issuedParam.label!!
            val idm = it.issuedParam.name!!
            activity.showLoadingDialog()
            val callback = ActivityResultCallback(activity, UnlinkToastResultHandler, null)
            EdyOnlineRequests.unlink(activity, callback, edyNo, idm)
        }
    }
}
