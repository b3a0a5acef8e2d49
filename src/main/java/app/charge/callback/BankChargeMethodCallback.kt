/*
 * Turns a charge-method lookup result into a ChargeMethodDetail and opens the method selection
 * screen with it. The detail merges the name, label, sequence and flags of the record given at
 * construction with the card, bank and credit details from the response. onChargeMethodResult does
 * nothing unless its activity is a BankCharge whose history record carries a header.
 */
package app.charge.callback

import androidx.fragment.app.FragmentActivity
import app.charge2.ChargeMethodHelper
import charge.state.ChargeMethodState
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.charge.BankCharge
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import app.model2.BaseRecord
import app.model2.ExtendedRecord
import edy.net.request.ApiAsyncTask

class BankChargeMethodCallback(private val charge: BankCharge, chargeMethodInfo: ExtendedRecord) :
    ChargeMethodHelper.ChargeMethodCallback {
    /**
     * The cast throws at construction if the given ExtendedRecord is not a BaseRecord.
     */
    private val chargeMethodInfo = chargeMethodInfo as BaseRecord

    override fun onChargeMethodResult(
        fragmentActivity: FragmentActivity,
        resultBean: ChargeGetChargeMethodResultBean
    ) {
        // This acts only as a guard: a non-BankCharge activity or a null history, record or header
        // returns before anything is built.
        val selectedMethod = (fragmentActivity as? BankCharge)?.history?.record?.header ?: return
        val uucChargeInfo = resultBean.uucCardChargeInfo
        val creditChargeInfo = resultBean.creditCardChargeInfo
        val rcashEkycChargeInfo = resultBean.bankChargeInfo

        val record = ChargeMethodState.ChargeMethodDetail().also {
            val chargeMethodInfo = this.chargeMethodInfo
            it.name = chargeMethodInfo.name
            it.label = chargeMethodInfo.label
            it.sequence = chargeMethodInfo.sequence
            it.flags = chargeMethodInfo.flags
            it.cardInfo = resultBean.chargeMethodType
            it.uucCardChargeInfo = uucChargeInfo
            it.bankChargeInfo = rcashEkycChargeInfo
            rcashEkycChargeInfo.conditionCode
            it.creditCardChargeInfo = creditChargeInfo
            // The charge kind comes from the credit card info's condition code, not from the bank
            // info.
            it.chargeKind = creditChargeInfo.conditionCode
        }
        SelectChargeMethod.launchForResult(charge, record)
    }

    override fun onChargeMethodRequestError(fragmentActivity: FragmentActivity, task: ApiAsyncTask<*, *>) {}
}
