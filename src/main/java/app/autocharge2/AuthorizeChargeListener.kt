/*
 * Dialog button handler that retries the charge method lookup: it shows a progress dialog on the
 * page that cannot be cancelled, then runs a new ChargeMethodLoader, whose success and error paths
 * dismiss that dialog.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import app.dialog.ProgressDialogFragment
import app.dialog2.SerializableDialogButtonListener
import params.ConfirmDialogParams
import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod
import java.io.Serializable

class AuthorizeChargeListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        val page = fragment as LeadToSelectChargeMethod
        val params = ConfirmDialogParams()
        ErrorHandler.setBlockingProgress(params, page)
        params.cancelable = false
        ProgressDialogFragment.show(page, params)
        val operation = page.viewModel
        // true selects REGISTER_MY_PAGE_IF_NEEDED for the check.
        ChargeMethodLoader(operation).fetchChargeMethods(page, true)
    }
}
