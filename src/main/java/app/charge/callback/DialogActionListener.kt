/*
 * Runs one of three follow-ups when a dialog button is clicked, chosen by the action code given at
 * construction; each branch casts the host to the activity type it expects. Code 0 shows progress
 * and restarts charge setting on the charge-complete screen. Code 1 shows progress and unlinks on
 * the mobile-change explanation screen. Any other value opens point selection from the top page.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.click.topmenu.TopPageViewModel
import app.melmebex.UnlinkResultAction
import app.dialog.ProgressDialogFragment
import app.dialog2.SerializableDialogButtonListener
import app.edy.request.EdyOnlineRequests
import params.ConfirmDialogParams
import jp.belvevio.edyapp.android.common.network.servers.gateway.ResultCallback
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable
import util.ProgressDialogs

class DialogActionListener(
    private val action: Int
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    /**
     * A host of the wrong type for the action code makes the cast throw ClassCastException.
     */
    override fun onButtonClick(host: FragmentActivity, dialog: DialogInterface) {
        when (action) {
            0 -> with(host as CreditCardChargeComplete) {
                val progressParams = ConfirmDialogParams()
                ProgressDialogs.prepare(progressParams, this)
                progressParams.cancelable = false
                ProgressDialogFragment.show(this, progressParams)
                ChargeCompleteHandler(viewModel).startChargeSetting(host, true)
            }
            1 -> with(host as ExplainMobileChange) {
                val changeActions = viewModel.MobileChangeActions()
                // Both reads use !!, so a null operation context throws NullPointerException
                // before the progress dialog appears.
                val edyNo = viewModel.operationContext.value!!.edyNo
                val idm = viewModel.operationContext.value!!.idm
                val progressParams = ConfirmDialogParams()
                ProgressDialogs.prepare(progressParams, this)
                progressParams.cancelable = false
                ProgressDialogFragment.show(this, progressParams)
                val resultAction = UnlinkResultAction(this, changeActions)
                // The unlink result reaches UnlinkResultAction, which is wrapped in ResultCallback
                // and holds the view model's MobileChangeActions.
                EdyOnlineRequests.unlink(this, ResultCallback(resultAction), edyNo, idm)
            }
            else -> with(host as TopPage) {
                TopPageViewModel.ChargeNavigation.startPointSelect(this)
            }
        }
    }
}
