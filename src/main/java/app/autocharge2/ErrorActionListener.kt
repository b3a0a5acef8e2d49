/*
 * Button listener for auto-charge prepare-error dialogs on TopPage: the ButtonAction it was built
 * with picks one step, starting the charge setting check, sending an unlink request, starting my
 * page login, or opening url through UrlLauncher; NONE and any other action do nothing. It keeps
 * only the action and the optional url.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.autocharge2.AutoChargePrepareErrorDialogButton as AutoChargeErrorButton
import app.balance.CardInfoFlow
import app.charge.UrlLauncher
import app.click.topmenu.UnlinkToastResultHandler
import app.dialog2.SerializableDialogButtonListener
import app.edy.request.EdyOnlineRequests
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class ErrorActionListener(
    val action: AutoChargeErrorButton.ButtonAction,
    val url: String?
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        // The host must be TopPage, unlike the charge-method listeners, or this cast throws.
        val page = fragment as TopPage
        when (action) {
            AutoChargeErrorButton.ButtonAction.SELECT_CHARGE_SETTINGS ->
                page.viewModel.startChargeSettingCheck(page)
            // Reads the card's EdyNo and IDm, shows loading, then sends the unlink request.
            // UnlinkToastResultHandler receives the result.
            AutoChargeErrorButton.ButtonAction.UNLINK_REO -> {
                // The pair holds the IDm first and the EdyNo second; both are cast to String.
                val edyNo = CardInfoFlow.loadPair(page).second as String
                val idm = CardInfoFlow.loadPair(page).first as String
                page.showLoadingDialog()
                EdyOnlineRequests.unlink(
                    page, ActivityResultCallback(
                        page, UnlinkToastResultHandler, null
                    ), edyNo, idm
                )
            }
            AutoChargeErrorButton.ButtonAction.RE_LOGIN ->
                page.viewModel.startMyPageLogin(page)
            // url may be null when the button info had none; openUrlWithDialog receives it as is.
            AutoChargeErrorButton.ButtonAction.OPEN_EXTERNAL_BROWSER ->
                UrlLauncher.openUrlWithDialog(page, url, null)
            else -> {
            }
        }
    }
}
