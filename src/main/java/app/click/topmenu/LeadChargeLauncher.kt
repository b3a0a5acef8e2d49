/*
 * Starts a charge from the lead charge screen. The card details are copied into a new
 * ExtendedRecord, which ChargeFlow receives along with the charge setting and a new
 * ChargeDialogCallback.
 */
package app.click.topmenu

import app.charge2.ChargeFlow
import app.model2.ExtendedRecord
import felica.model.CardDetails
import jp.belvevio.edyapp.android.view.top.TopPage
import payment.model.ChargeSetting

class LeadChargeLauncher(private val cardInfo: CardDetails, private val source: ChargeSetting) :
    (TopPage) -> Unit {
    override fun invoke(page: TopPage) {
        val callback = TopPageViewModel.ChargeDialogCallback()
        val record = ExtendedRecord()
        ExtendedRecord.populateFrom(record, cardInfo)
        ChargeFlow.startCharge(page, record, ChargeFlow.ChargeEntryPoint.LEAD_CHARGE_SCREEN, source, callback)
    }
}
