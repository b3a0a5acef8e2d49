/*
 * Handles the not-set choice on the bank charge screen. It logs the non-setting status as
 * charge_er_notsetting, clears the stored auto-charge error, then cancels the charge in the input
 * fragment.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.AutoChargeSettings as AutoChargeErrors
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.BankCharge
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import java.io.Serializable

class BankChargeNotSettingListener: SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, di: DialogInterface) {
        // Unchecked cast: a host other than BankCharge throws ClassCastException.
        val bankCharge = (fragment as BankCharge)
        BankChargeViewModel.logNonSettingStatus(bankCharge, "charge_er_notsetting")
        AutoChargeErrors.clearAutoChargeError(bankCharge)
        // The !! throws NullPointerException if no ChargeInputFragment is found in the screen's
        // support fragment manager.
        ChargeInputFragment.find(bankCharge.supportFragmentManager)!!.onChargeCancel()
    }
}
