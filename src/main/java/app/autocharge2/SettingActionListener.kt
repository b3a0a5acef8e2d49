/*
 * Handles a dialog button click according to mode. In mode 0 it takes the Edy number and IDm from
 * the Edy link flow's operation context, shows the confirm dialog and sends an unlink request,
 * whose result goes to UnlinkResultHandler. For any other mode it starts user authentication from
 * the ChargeConfiguration host.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import app.edy.request.EdyOnlineRequests
import java.io.Serializable
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration

// mode 0 is used from SelectAutoChargeSettingCancel, any other value from ChargeConfiguration
class SettingActionListener(val mode: Int) :
    SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        when (mode) {
            0 -> {
                val host = activity as SelectAutoChargeSettingCancel

                val flow = AutoChargeViewModel.AutoChargeOperations.EdyLinkFlow(host.viewModel)
                // Without an operation context there is no Edy number or IDm to unlink, so nothing
                // happens.
                if (flow.getOperationContext() != null) {
                    val opCtx = flow.getOperationContext()!!
                    val edyNo = opCtx.issuedParameter.edyNo
                    val idm = opCtx.issuedParameter.idm

                    // The confirm dialog is shown before the unlink request is sent.
                    host.showConfirmDialog()

                    EdyOnlineRequests.unlink(
                        host,
                        ActivityResultCallback(host, UnlinkResultHandler(), null),
                        edyNo,
                        idm
                    )
                }
            }
            else -> {
                val host = activity as ChargeConfiguration
                // The !! throws if the host's view model is null.
                host.viewModel!!.userAuthorizationViewModel.authenticate(host)
            }
        }
    }
}
