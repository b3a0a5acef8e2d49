/*
 * Runs a dialog button's action, chosen by the serializable type code. Type 0 treats the host as
 * ExplainMobileChange, shows a non-cancelable progress dialog and starts its mobile-change
 * operation with true. Any other value treats the host as TopPage and opens point selection.
 */
package app.melmebex

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import app.click.topmenu.TopPageViewModel
import app.dialog.ProgressDialogFragment
import app.dialog2.SerializableDialogButtonListener
import params.ConfirmDialogParams
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class DialogCallbackSwitch(val type: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        when (this.type) {
            0 -> {
                // A host of the wrong class for its type code fails here with ClassCastException.
                val explainMobileChange = fragment as ExplainMobileChange
                val params = ConfirmDialogParams()
                ErrorHandler.setBlockingProgress(params, explainMobileChange)
                params.cancelable = false
                ProgressDialogFragment.show(explainMobileChange, params)
                val viewModel = explainMobileChange.viewModel
                viewModel.MobileChangeActions().startOperation(explainMobileChange, true)
            }
            else -> TopPageViewModel.ChargeNavigation.startPointSelect(fragment as TopPage)
        }
    }
}
