/*
 * When an error dialog over the bank charge screen is dismissed, shows the support dialog and then
 * starts sign-in again through the screen's user authorization view model.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge2.ChargeErrorDialogs
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.BankCharge
import java.io.Serializable

class BankChargeAuthListener: SerializableDialogDismissListener, Serializable {
    override fun onDismiss(fragment: FragmentActivity, di: DialogInterface) {
        // as? gives null for any host that is not BankCharge, and the dismissal then does nothing.
        val bankCharge = (fragment as? BankCharge)
        bankCharge?.let {
            ChargeErrorDialogs.showSupportDialog(it)

            val viewModel = it.chargeViewModel
            viewModel.userAuthorizationViewModel.login()
        }
    }
}
