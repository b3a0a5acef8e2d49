/*
 * On a dialog button press, reloads the charge methods for the bank charge screen's card, using
 * the header of its history record as the issued parameter.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge2.ChargeMethodHelper
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.BankCharge
import java.io.Serializable

class BankChargeDialogListener: SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, di: DialogInterface) {
        // Unchecked cast: a host other than BankCharge throws ClassCastException.
        val bankCharge = fragment as BankCharge
        val issuedParam = bankCharge.history.record.header
        // The same header goes to the loader and to BankChargeMethodCallback, which also receives
        // the screen.
        ChargeMethodHelper.loadChargeMethods(bankCharge, issuedParam, BankChargeMethodCallback(bankCharge, issuedParam))
    }
}
